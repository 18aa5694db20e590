/*
 * Static entry points that let a device-specific layer override camera, UI, audio and other
 * behaviour. On every call, each method fetches the current child phl from PhlMgr.getChildPhl().
 * It delegates to that object when it implements the matching feature interface, and otherwise
 * falls back to a built-in default, often the argument passed in unchanged. Nothing is cached, so
 * each result follows whichever child phl is current at the moment of the call. Defaults cover
 * camera rotation, mirroring and photo sizes, preview and grid layout, album picking and key
 * handling.
 */
package com.mivibex.framework.features;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Size;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.LinearLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.mivibex.bigwheel.file.FileOpenUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.CommonUtils;
import com.mivibex.common.Utils;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.phl.IPhl;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.mcu.R;
import com.mivibex.service.MPUApplication;
import com.mivibex.storage.MPUSaveJPG;
import com.mivibex.view.RoundedBorderTransformation;
import com.mivibex.view.surfaceView.ResizeAbleSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceManager {
    /**
     * Generic lookup in which the key's type parameter fixes the return type. With no camera
     * feature layer, defaultValue comes back as is; with one, the layer is also given
     * defaultValue.
     */
    public static <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof ICameraFeature) {
            return ((ICameraFeature) phl).getCameraGlobalFeature(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Without a camera feature layer, no action is intercepted and false is returned; the varargs
     * reach the layer exactly as received.
     */
    public static boolean interceptCameraAction(ICameraFeature.Action action, Object... args) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof ICameraFeature) {
            return ((ICameraFeature) phl).interceptCameraAction(action, args);
        }
        return false;
    }

    /**
     * The UI, audio and other lookups below follow the same pattern, each gated on its own feature
     * interface.
     */
    public static <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getUIGlobalFeature(key, defaultValue);
        }
        return defaultValue;
    }

    public static boolean interceptUIAction(IUIFeature.Action action, Object... args) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).interceptUIAction(action, args);
        }
        return false;
    }

    public static <T> T getAudioGlobalFeature(IAudioFeature.Key<T> key, T defaultValue) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IAudioFeature) {
            return ((IAudioFeature) phl).getAudioGlobalFeature(key, defaultValue);
        }
        return defaultValue;
    }

    public static <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IOtherFeature) {
            return ((IOtherFeature) phl).getOtherGlobalFeature(key, defaultValue);
        }
        return defaultValue;
    }

    public static boolean interceptOtherAction(IOtherFeature.Action action, Object... args) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IOtherFeature) {
            return ((IOtherFeature) phl).interceptOtherAction(action, args);
        }
        return false;
    }

    /**
     * A one-ring camera never consults the layer: index CAMERA_FACING_BACK (0) gives 90 and every
     * other index gives 270. Without a camera feature layer, the result is 0.
     */
    public static int getCamera1Rotation(int cameraIndex, boolean isOneRingCamera) {
        if (isOneRingCamera) {
            return cameraIndex == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
        }
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof ICameraFeature) {
            return ((ICameraFeature) phl).getCamera1Rotation(cameraIndex);
        }
        return 0;
    }

    /**
     * Unlike the Camera1 variant, a one-ring camera gets 90 for every index, the front one
     * included.
     */
    public static int getCamera2Rotation(int cameraIndex, boolean isOneRingCamera) {
        if (isOneRingCamera) {
            return 90;
        }
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof ICameraFeature) {
            return ((ICameraFeature) phl).getCamera2Rotation(cameraIndex);
        }
        return 0;
    }

    public static int getDefaultCameraRenderRotation(int cameraIndex) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof ICameraFeature) {
            return ((ICameraFeature) phl).getDefaultCameraRenderRotation(cameraIndex);
        }
        // Default table: index 0 gives 0, index 1 gives 90 and index 4 gives 270; any other index,
        // such as 2 or 3, falls through to 0.
        return cameraIndex == 0 ? 0 : cameraIndex == 1 ? 90 : cameraIndex == 4 ? 270 : 0;
    }

    public static int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof ICameraFeature) {
            return ((ICameraFeature) phl).getCameraPhotoRotation(cameraIndex, useCamera2);
        }
        return 0;
    }

    /**
     * Without the device layer, the camera index itself is returned.
     */
    public static int getCamera1Index(int cameraIndex) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof ICameraFeature) {
            return ((ICameraFeature) phl).getCamera1Index(cameraIndex);
        }
        return cameraIndex;
    }

    /**
     * Returns null when no camera feature layer exists, so callers must handle a null id;
     * cameraIDList is then ignored.
     */
    public static String getCamera2Index(String[] cameraIDList, int cameraIndex) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof ICameraFeature) {
            return ((ICameraFeature) phl).getCamera2Index(cameraIDList, cameraIndex);
        }
        return null;
    }

    public static boolean needCamera1Mirror(int cameraIndex) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof ICameraFeature) {
            return ((ICameraFeature) phl).needCamera1Mirror(cameraIndex);
        }
        return false;
    }

    /**
     * The defaults differ: Camera2 mirrors by default (true), while Camera1 does not (false).
     */
    public static boolean needCamera2Mirror(int cameraIndex) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof ICameraFeature) {
            return ((ICameraFeature) phl).needCamera2Mirror(cameraIndex);
        }
        return true;
    }

    /**
     * Defaults to true without a camera feature layer.
     */
    public static boolean needCamera2Rotate90() {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof ICameraFeature) {
            return ((ICameraFeature) phl).needCamera2Rotate90();
        }
        return true;
    }

    /**
     * With enhancePhoto, enlarged copies of the first two sizes are put in front. The targets
     * match the Camera1 path: 36,096,000 = 8000 × 4512 and 30,720,000 = 6400 × 4800.
     */
    public static List<Size> getCamera2PhotoResolution(Size[] supportedPictureSizes, boolean enhancePhoto) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof ICameraFeature) {
            return ((ICameraFeature) phl).getCamera2PhotoResolution(supportedPictureSizes, enhancePhoto);
        }
        // The sizes are copied into an ArrayList because the list from Arrays.asList is
        // fixed-size, and the add calls below would throw UnsupportedOperationException on it. The
        // caller's array itself is not modified.
        List<Size> outputSizes = new ArrayList<>(Arrays.asList(supportedPictureSizes));
        if (enhancePhoto) {
            // A missing first or second entry yields area 0, which skips its enlargement, so an
            // empty array comes back as an empty list.
            int areFirst =
                    supportedPictureSizes.length > 0 ? supportedPictureSizes[0].getWidth() * supportedPictureSizes[0].getHeight() : 0;
            int areaSecond =
                    supportedPictureSizes.length > 1 ? supportedPictureSizes[1].getWidth() * supportedPictureSizes[1].getHeight() : 0;
            // A size whose area is already 36,000,000 or more is left alone. Otherwise, width and
            // height are multiplied by the scale that MPUSaveJPG.getAmplifyScale returns,
            // truncated by the int cast, and the result goes to index 0.
            if (areFirst > 0 && areFirst < 36000000) {
                double scale = MPUSaveJPG.getAmplifyScale(areFirst, 36096000);
                int width = (int) (supportedPictureSizes[0].getWidth() * scale);
                int height = (int) (supportedPictureSizes[0].getHeight() * scale);
                outputSizes.add(0, new Size(width, height));
            }

            // Inserted at index 1. With both enlargements, the order is enlarged first, enlarged
            // second, original first, original second; with only this one, it sits between the
            // original first and second sizes.
            if (areaSecond > 0 && areaSecond < 30000000) {
                double scale = MPUSaveJPG.getAmplifyScale(areaSecond, 30720000);
                int width = (int) (supportedPictureSizes[1].getWidth() * scale);
                int height = (int) (supportedPictureSizes[1].getHeight() * scale);
                outputSizes.add(1, new Size(width, height));
            }
        }
        return outputSizes;
    }

    /**
     * Precondition: with enhancePhoto the camera must report at least two picture sizes, or
     * get(1) throws. The fixed sizes go into the list taken from the parameters, and that list is
     * returned.
     */
    public static List<Camera.Size> getCamera1PhotoResolution(Camera mCamera1, boolean enhancePhoto) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof ICameraFeature) {
            return ((ICameraFeature) phl).getCamera1PhotoResolution(mCamera1, enhancePhoto);
        }
        List<Camera.Size> sizes = mCamera1.getParameters().getSupportedPictureSizes();
        if (enhancePhoto) {
            // Both areas are taken before any insertion, so second always describes the camera's
            // original second size, even after index 0 is filled.
            int first = sizes.get(0).height * sizes.get(0).width;
            int second = sizes.get(1).height * sizes.get(1).width;
            // Example: a first size of 4000 × 3000 has area 12,000,000, below 36,000,000, so 8000
            // × 4512 goes in front of it. Camera.Size is an inner class, hence the mCamera1.new
            // form.
            if (first < 36000000) {
                sizes.add(0, mCamera1.new Size(8000, 4512));
            }
            // Index 1 lands after any size just added at 0, which gives the same order as the
            // Camera2 path.
            if (second < 30000000) {
                sizes.add(1, mCamera1.new Size(6400, 4800));
            }

        }
        return sizes;
    }

    public static int getSixPalaceItemTextSize(SixPalaceItem.Type type) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getSixPalaceItemTextSize(type);
        }
        return 0;
    }

    /**
     * By default, the collected file name is shown as is.
     */
    public static String getChatMsgViewCallFileText(String collectedFileName) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getChatMsgViewCallFileText(collectedFileName);
        }
        return collectedFileName;
    }

    public static String getChatMsgViewAlreadyAnswerText(Context context, int durationSeconds) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getChatMsgViewAlreadyAnswerText(context, durationSeconds);
        }
        // The default text is the localized CallTime string, a space, and the duration formatted
        // by BVTimeUtils.secToTime.
        return context.getString(R.string.CallTime) + " " + BVTimeUtils.secToTime(durationSeconds);
    }

    /**
     * Like most UI hooks below, the default hands back the argument unchanged, so callers see no
     * difference when no UI feature layer is present.
     */
    public static LinearLayout.LayoutParams getConfigureLogoLayoutParam(LinearLayout.LayoutParams layoutParams) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getConfigureLogoLayoutParam(layoutParams);
        }
        return layoutParams;
    }

    public static float getShowMapOrPTZPopupWindowWidthScale(float widthRatio) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getShowMapOrPTZPopupWindowWidthScale(widthRatio);
        }
        return widthRatio;
    }

    public static float getSideBarXPos(int sideBarWidth, float xPos) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getSideBarXPos(sideBarWidth, xPos);
        }
        return xPos;
    }

    public static float getSideBarYPos(int sideBarHeight, float yPos) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getSideBarYPos(sideBarHeight, yPos);
        }
        return yPos;
    }

    public static int getPlatformArrItemId(int id) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getPlatformArrItemId(id);
        }
        return id;
    }

    public static String getDeviceName(String keyDeviceName) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getDeviceName(keyDeviceName);
        }
        return keyDeviceName;
    }

    public static int getPreviewSurfaceWidth(int width, int height, int previewWidth, int previewHeight) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getPreviewSurfaceWidth(width, height, previewWidth, previewHeight);
        }
        // Landscape or square previews fill the full width. Portrait previews take height ×
        // previewWidth / previewHeight in integer arithmetic, capped at width. Example: a 1000 ×
        // 800 area with a 480 × 640 preview gives 800 × 480 / 640 = 600.
        int multiplier = previewWidth >= previewHeight ? width : height * previewWidth / previewHeight;
        if (multiplier > width) {
            multiplier = width;
        }
        return multiplier;
    }

    public static int getPreviewSurfaceHeight(int width, int height, int previewWidth, int previewHeight) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getPreviewSurfaceHeight(width, height, previewWidth, previewHeight);
        }
        // Portrait previews fill the full height; otherwise the height is width × previewHeight /
        // previewWidth, capped at height. Example: 1920 × 1080 with a 1280 × 720 preview gives
        // 1920 × 720 / 1280 = 1080. A 0 × 0 preview takes the division branch and throws
        // ArithmeticException.
        int multiplier = previewWidth < previewHeight ? height : width * previewHeight / previewWidth;
        if (multiplier > height) {
            multiplier = height;
        }
        return multiplier;
    }

    public static int getInfraredArrItemId(int id) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getInfraredArrItemId(id);
        }
        return id;
    }

    @SuppressWarnings("ConstantConditions")
    public static int getSixPalaceGridRow(Activity activity) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getSixPalaceGridRow(activity);
        }
        int widthPixels = CommonUtils.getWidthPixels(activity);
        int heightPixels = CommonUtils.getHeightPixels(activity);
        int outSize = Math.max(widthPixels, heightPixels);
        int inSize = Math.min(widthPixels, heightPixels);
        // A screen counts as near-square when its long side exceeds its short side by less than an
        // eighth of the short side, using integer division. Only a clearly portrait screen gets 3
        // rows; near-square and landscape screens get 2. Example: 1080 × 1920 differs by 840,
        // which is not below 1080 / 8 = 135, and width ≤ height, so 3 rows.
        boolean isInMultipleTimesRange = (outSize - inSize) < (inSize / 8);
        if (!isInMultipleTimesRange && widthPixels <= heightPixels) {
            return 3;
        }
        return 2;
    }

    @SuppressWarnings("ConstantConditions")
    public static int getSixPalaceGideCol(Activity activity) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getSixPalaceGideCol(activity);
        }
        int widthPixels = CommonUtils.getWidthPixels(activity);
        int heightPixels = CommonUtils.getHeightPixels(activity);
        int outSize = Math.max(widthPixels, heightPixels);
        int inSize = Math.min(widthPixels, heightPixels);
        // This mirrors the row rule: a clearly landscape screen gets 3 columns and every other
        // case gets 2. The default grid in rows × columns is therefore 3 × 2 on portrait, 2 × 3 on
        // landscape, and 2 × 2 on near-square screens such as 1080 × 1200 (difference 120 < 135).
        boolean isInMultipleTimesRange = (outSize - inSize) < (inSize / 8);
        if (!isInMultipleTimesRange && widthPixels > heightPixels) {
            return 3;
        } else if (isInMultipleTimesRange) {
            return 2;
        }
        return 2;
    }

    /**
     * 找出九宫格间距
     */
    public static int getSixPalaceGridViewSpacing() {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getSixPalaceGridViewSpacing();
        }
        return Utils.isZFY() ? 15 : 20;
    }

    public static String getChannelOSDItemName(String content) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getChannelOSDItemName(content);
        }
        return content;
    }

    /**
     * No default: without a UI feature layer, the toolbar's padding is left unchanged.
     */
    public static void setMainBaseActivityToolbarPadding(Toolbar toolbar) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            ((IUIFeature) phl).setMainBaseActivityToolbarPadding(toolbar);
        }
    }

    public static BitmapDescriptor getGaoDeMapLocationIcon(BitmapDescriptor descriptor) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getGaoDeMapLocationIcon(descriptor);
        }
        return descriptor;
    }

    public static List<String> getFileFormatList(List<String> list, boolean isPhoto) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getFileFormatList(list, isPhoto);
        }
        return list;
    }

    public static int getFileFormatPosition(int position, boolean isZFY, boolean isPhoto) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getFileFormatPosition(position, isZFY, isPhoto);
        }
        return position;
    }

    public static int getOSDSettingSeekbarYPos(int defVal) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getOSDSettingSeekbarYPos(defVal);
        }
        return defVal;
    }

    public static Menu specialDialogPreviewDeviceMenu(Menu menu) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).specialDialogPreviewDeviceMenu(menu);
        }
        return menu;
    }

    public static Menu specialDisplayScreenMenu(Menu menu) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).specialDisplayScreenMenu(menu);
        }
        return menu;
    }

    public static int getSixPalaceViewPagerHeight(ViewPager vpImages) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            return ((IUIFeature) phl).getSixPalaceViewPagerHeight(vpImages);
        }
        // The default is the view's measured height, which is 0 if the ViewPager has not been
        // measured yet.
        return vpImages.getMeasuredHeight();
    }

    /**
     * No default adjustment; only a UI feature layer changes the surface.
     */
    public static void fixPreviewSurfaceStretch(ResizeAbleSurfaceView previewSurface) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IUIFeature) {
            ((IUIFeature) phl).fixPreviewSurfaceStretch(previewSurface);
        }
    }

    public static void jumpAlbumSelectPhoto(Activity activity, int requestCode) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IOtherFeature) {
            ((IOtherFeature) phl).jumpAlbumSelectPhoto(activity, requestCode);
        } else {
            Intent intent;
            // On MIUI, the picker is an ACTION_PICK over the external MediaStore images;
            // elsewhere, the document picker (ACTION_OPEN_DOCUMENT) is used, limited to openable
            // image items.
            if (Utils.isMIUI(activity)) {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // setDataAndType is needed because setData and setType each clear the other field.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            } else {
                intent = new Intent();
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
            }
            // Both variants are wrapped in a chooser with an empty title, and the picked item
            // comes back through the activity's onActivityResult with requestCode.
            activity.startActivityForResult(Intent.createChooser(intent, ""), requestCode);
        }
    }

    public static boolean isInterceptSystemKeyFunction(MPUApplication application, KeyEvent event) {
        IPhl phl = PhlMgr.getChildPhl();
        // An IOtherFeature layer decides alone, while an adapted child phl that lacks
        // IOtherFeature always gets false from the default below.
        if (phl instanceof IOtherFeature) {
            return ((IOtherFeature) phl).isInterceptSystemKeyFunction(application, event);
        }
        // The default intercepts only when the child phl is absent or not adapted and the key code
        // is in the configured key code set.
        return (phl == null || !phl.isAdapted()) && application.getMpuShareDate().getKeyCodeConfigEntity().containsKeyCode(event.getKeyCode());
    }

    /**
     * No default: nothing happens without an IOtherFeature layer.
     */
    public static void splashLanguagePostInitOperation(Activity activity, boolean isFirstUse) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IOtherFeature) {
            ((IOtherFeature) phl).splashLanguagePostInitOperation(activity, isFirstUse);
        }
    }

    public static void customVideoPreviewHelperClear() {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IOtherFeature) {
            ((IOtherFeature) phl).customVideoPreviewHelperClear();
        }
    }

    public static Uri getUriByFile(Context context, File shareFile) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IOtherFeature) {
            return ((IOtherFeature) phl).getUriByFile(context, shareFile);
        }
        return FileOpenUtils.getUri(context, null, shareFile);
    }

    /**
     * Without an IOtherFeature layer, the answer is false.
     */
    public static boolean isKeyNotTriggerLongPress(KeyEvent event) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IOtherFeature) {
            return ((IOtherFeature) phl).isKeyNotTriggerLongPress(event);
        }
        return false;
    }

    public static RequestOptions getGlideRequestOptions() {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IOtherFeature) {
            return ((IOtherFeature) phl).getGlideRequestOptions();
        }
        // A new RequestOptions is built on each call, so a caller may change the returned options
        // without affecting others. The default applies a center crop and a white
        // RoundedBorderTransformation.
        return new RequestOptions()
                .centerCrop()
                .transform(new MultiTransformation<>(new CenterCrop(), new RoundedBorderTransformation(8, 1, Color.WHITE)));
    }

    public static boolean isInterceptVirtualKeyInput(KeyEvent event) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IOtherFeature) {
            return ((IOtherFeature) phl).isInterceptVirtualKeyInput(event);
        }
        return false;
    }

    public static String getZoomContent(int zoomValue, double zoomRatio) {
        IPhl phl = PhlMgr.getChildPhl();
        if (phl instanceof IOtherFeature) {
            return ((IOtherFeature) phl).getZoomContent(zoomValue, zoomRatio);
        }
        // The default ignores zoomValue and appends the ratio as Java prints a double; for
        // example, 2.0 gives " x 2.0" and 1.5 gives " x 1.5".
        return " x " + zoomRatio;
    }

}
