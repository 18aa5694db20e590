/*
 * Device profile for the DM60 model on top of DefaultPhl. It sets toolbar and status-bar padding,
 * a 2 by 2 grid, larger status-bar text, and resolution lists read from the live camera. Keys it
 * does not handle go to DefaultPhl. init must run first, because dp conversion and the camera
 * lookup both use mcu.
 */
package com.mivibex.framework.phl;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.Size;

import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DM60Phl extends DefaultPhl implements ICameraFeature, IUIFeature {

    private MCUApplication mcu;

    @Override
    public void init(Context context) {
        this.mcu = (MCUApplication) context.getApplicationContext();
        super.init(context);
    }

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("DM60");
    }

    @Override
    public void setMainBaseActivityToolbarPadding(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }

        // 25 dp is converted to pixels for the app's density and applied to start and end; top and
        // bottom padding are kept.
        int padding = BVCommonUtils.dip2px(this.mcu, 25);
        toolbar.setPaddingRelative(padding, toolbar.getPaddingTop(), padding, toolbar.getPaddingBottom());
    }

    @Override
    public int getSixPalaceGideCol(Activity activity) {
        // Together with getSixPalaceGridRow this gives a grid of four cells.
        return 2;
    }

    @Override
    public int getSixPalaceGridRow(Activity activity) {
        return 2;
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defVal) {
        // Both keys give a list of distinct sizes sorted by ascending pixel area. defVal is
        // returned when there is no camera or it reports no sizes.
        if (key == ICameraFeature.KEY_CUSTOM_CAM2_RESOLUTION_LIST || key == ICameraFeature.KEY_CUSTOM_CAM1_RESOLUTION_LIST) {
            // The set merges duplicate width and height pairs reported by the camera.
            Set<Size> ret = new HashSet<>();
            if (key == ICameraFeature.KEY_CUSTOM_CAM1_RESOLUTION_LIST) {
                // The Camera1 list comes from the preview sizes of the camera CameraHolder
                // currently holds; if none is open, defVal is returned.
                Camera camera = CameraHolder.getCameraHolder(this.mcu).getCamera();
                if (camera == null) {
                    return defVal;
                }

                List<Camera.Size> list = camera.getParameters().getSupportedPreviewSizes();
                if (list == null || list.isEmpty()) {
                    return defVal;
                }

                for (Camera.Size size : list) {
                    ret.add(new Size(size.width, size.height));
                }
            } else {
                // Camera2 sizes come from Camera2Proxy; null entries are skipped.
                Size[] list = Camera2Proxy.getInstance().getOutputSizes();
                if (list == null || list.length == 0) {
                    return defVal;
                }
                for (Size size : list) {
                    if (size != null) {
                        ret.add(size);
                    }
                }
            }
            List<Size> retList = new ArrayList<>(ret);
            // Sorted by area, so 640x480 (307200) comes before 1280x720 (921600). Sizes of equal
            // area keep the set's arbitrary order.
            Collections.sort(retList, (o1, o2) -> Integer.compare(o1.getHeight() * o1.getWidth(), o2.getHeight() * o2.getWidth()));
            return (T) retList;
        }
        return super.getCameraGlobalFeature(key, defVal);
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defVal) {
        if (key == IUIFeature.VideoPreviewActivity_floatingActionMenu_setViewMargin) {

            // Entries of -1 mean that margin is not set; the second and fourth are 10 and 25
            // passed through px2dip.
            return (T) (new Integer[]{
                    // 左边距没法控制，只能留空
                    -1,
                    BVCommonUtils.px2dip(this.mcu, 10),
                    // 右边距也只能先不控制
                    -1,
                    BVCommonUtils.px2dip(this.mcu, 25),
            });
        } else if (key == IUIFeature.StatusBarView_remainTimeView_setTextSize
                || key == IUIFeature.StatusBarView_batteryText_setTextSize) {
            // Both text-size keys get 18.
            return (T) (Integer) 18;
        } else if (key == IUIFeature.StatusBarView_rootLayout_setPaddingRelative) {
            // Values 50 dp, 0, 50 dp, 0, each converted to pixels.
            return (T) (new Integer[]{
                    BVCommonUtils.dip2px(mcu, 50),
                    0,
                    BVCommonUtils.dip2px(mcu, 50),
                    0,
            });
        }
        return super.getUIGlobalFeature(key, defVal);
    }
}
