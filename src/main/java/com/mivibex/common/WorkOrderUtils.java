/*
 * Stateless static helpers for work-order screens and uploads. Three helpers build server URLs by
 * joining the root URL and token read from the HttpApiManager singleton with fixed path constants.
 * setTextStatus maps a job status word to a localized label and colour on a TextView.
 * checkByteArray404 tells whether downloaded bytes are a plain-text 404 body rather than file
 * content. getRemoteFilePathName turns a local media path into the remote upload path, using the
 * device ID held by the application and, through getRemoteFileDirectory, a category folder.
 */
package com.mivibex.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.nio.charset.StandardCharsets;

public class WorkOrderUtils {

    private static final String URL_IMAGE_MINI = "/bvnru/v1/download/mini/";
    private static final String URL_JOBS_LIST = "/bvworkorder/v1/workorder/jobs/list";
    private static final String URL_SUBSCRIBE = "/bvworkorder/v1/workorder/subscribe/";
    private static final String URL_ORDER_LIST = "/bvworkorder/v1/workorder/orders/list";
    private static final String URL_ORDER = "/bvworkorder/v1/workorder/orders/";
    private static final String URL_LOG = "/bvworkorder/v1/workorder/orders/{uid}/logs";
    /**
     * The {uid} and {token} placeholders are filled by getVideoPreviewUrl through String.replace.
     */
    private static final String URL_VIDEO_PREVIEW = "/bvnru/v1/download/{uid}?token={token}";
    private static final String URL_DOWNLOAD_FILE = "/bvnru/v1/download/";

    private static final String TAG = "WorkOrderUtils";

    /**
     * Returns "" rather than a partial URL when either the name or the root URL is empty. For
     * example, root R and mini "abc" give R + "/bvnru/v1/download/mini/abc".
     */
    public static String getDownloadMiniImageUrl(String mini) {
        if (TextUtils.isEmpty(mini))
            return "";
        String rootUrl = HttpApiManager.getInstance().getRootUrl();
        if (TextUtils.isEmpty(rootUrl))
            return "";
        return rootUrl + URL_IMAGE_MINI + mini;
    }

    /**
     * Follows the same empty-input rule as getDownloadMiniImageUrl but uses the general download
     * path.
     */
    public static String getDownloadFileUrl(String file) {
        if (TextUtils.isEmpty(file))
            return "";
        String rootUrl = HttpApiManager.getInstance().getRootUrl();
        if (TextUtils.isEmpty(rootUrl))
            return "";
        return rootUrl + URL_DOWNLOAD_FILE + file;
    }

    /**
     * Unlike the two helpers above, this returns null, not "", and only when the root URL or token
     * is null, so an empty root URL still produces a URL. The file argument must be non-null,
     * because String.replace throws NullPointerException on a null replacement.
     */
    public static String getVideoPreviewUrl(String file) {
        String rootUrl = HttpApiManager.getInstance().getRootUrl();
        String token = HttpApiManager.getInstance().getToken();
        if (rootUrl == null || token == null)
            return null;
        return rootUrl + URL_VIDEO_PREVIEW
                .replace("{uid}", file)
                .replace("{token}", token);
    }

    /**
     * 设置工单状态文本显示
     *
     * @param jobStatus 未开始 notstarted
     *                  正在执行 executing
     *                  未完成 incomplete
     *                  已完成 complete
     */
    public static void setTextStatus(Context context, TextView textView, String jobStatus) {
        // Maps the word to a number first and the number to text and colour second. Any
        // unrecognised word becomes -1 and is shown as UnKnown in grey. A null jobStatus throws
        // NullPointerException, since Java's switch on a String does.
        int jobStatusNumber;
        switch (jobStatus) {
            case "notstarted":
                jobStatusNumber = 0;
                break;
            case "executing":
                jobStatusNumber = 1;
                break;
            case "incomplete":
                jobStatusNumber = 2;
                break;
            case "complete":
                jobStatusNumber = 3;
                break;
            default:
                jobStatusNumber = -1;
                break;
        }
        switch (jobStatusNumber) {
            case 0:
                textView.setText(context.getString(R.string.NoStarted));
                textView.setTextColor(context.getResources().getColor(R.color.bw_yellow));
                break;
            case 1:
                textView.setText(context.getString(R.string.Executing));
                textView.setTextColor(context.getResources().getColor(R.color.bw_blue));
                break;
            case 2:
                textView.setText(context.getString(R.string.Incomplete));
                textView.setTextColor(context.getResources().getColor(R.color.bw_red));
                break;
            case 3:
                textView.setText(context.getString(R.string.Completed));
                textView.setTextColor(context.getResources().getColor(R.color.bw_green));
                break;
            default:
                textView.setText(context.getString(R.string.UnKnown));
                textView.setTextColor(context.getResources().getColor(R.color.bw_GreyTwo));
                break;
        }
    }

    /**
     * 检测下载的数据是否为404页面
     */
    public static boolean checkByteArray404(byte[] bs) {
        // Only the prefix is compared, so a longer body that starts with the marker, such as the
        // marker followed by a newline, still returns true. A null array, or one shorter than the
        // marker's 18 bytes, returns false.
        byte[] check404 = "404 page not found".getBytes(StandardCharsets.UTF_8);
        if (bs == null || bs.length < check404.length)
            return false;
        for (int i = 0; i < check404.length; ++i) {
            if (bs[i] != check404[i])
                return false;
        }
        return true;
    }

    public static String getRemoteFilePathName(MCUApplication application, String localPath) {
        // With no '/' in the path, lastIndexOf gives -1 and the whole string is kept as the name.
        String originName = localPath.substring(localPath.lastIndexOf("/") + 1);
        // Media files outside the customize and common folders are renamed with the device ID
        // before anything else. Because of that, the date lookup below reads the renamed name.
        if (originName.endsWith(".mkv") || originName.endsWith(".aac") || originName.endsWith(".mp4") || originName.endsWith(".jpg") || originName.endsWith(".gps")) {
            if (!(localPath.contains(MCUPath.MCU_PATH_CUSTOMIZE) || localPath.contains(MCUPath.MCU_PATH_COMMON))) {
                originName = Utils.getFixName2ForUpload(originName, application.getMcuShareDate().getDeviceID());
            }
        }
        String fileNameDateSecond = "";
        try {
            // Takes the fourth underscore-separated part, so "p0_p1_p2_p3_p4.mkv" yields "p3". A
            // name with fewer than four parts throws ArrayIndexOutOfBoundsException and falls back
            // to today's date in yyyyMMdd form.
            fileNameDateSecond = originName.split("_")[3];
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            fileNameDateSecond = BVTimeUtils.getCurrentTime("yyyyMMdd");
        }
        String directory = getRemoteFileDirectory(application, localPath);
        String remoteFilePathName;
        // GPS files skip the category directory and go under /temp/<deviceID>/<date>/ instead.
        if (originName.endsWith(".gps")) {
            remoteFilePathName = "/temp/" + application.getMcuShareDate().getDeviceID() + "/" + fileNameDateSecond + "/" + originName;
        } else {
            remoteFilePathName = directory + "/" + fileNameDateSecond + "/" + originName;
        }
        return remoteFilePathName;
    }

    private static String getRemoteFileDirectory(MCUApplication application, String localPath) {
        // Checks the path markers in order, image, video, audio, then GPS, and the first match
        // wins. With no match, or a null path, the result stays "/PU_<deviceID>/", and the caller
        // then appends "/" and the date.
        String directory = "/PU_" + application.getMcuShareDate().getDeviceID() + "/";
        if (localPath == null)
            return directory;
        if (localPath.contains(MCUPath.MPU_PATH_IMAGE) || localPath.contains(MCUPath.MPU_PATH_IMAGE_MCU)) {
            directory = directory + "Photo";
        } else if (localPath.contains(MCUPath.MPU_PATH_VIDEO) || localPath.contains(MCUPath.MPU_PATH_VIDEO_MCU)) {
            directory = directory + "Video";
        } else if (localPath.contains(MCUPath.MPU_PATH_AUDIO) || localPath.contains(MCUPath.MPU_PATH_AUDIO_MCU)) {
            directory = directory + "Audio";
        } else if (localPath.contains(MCUPath.MPU_PATH_GPS) || localPath.contains(MCUPath.MPU_PATH_GPS_MCU)) {
            directory = directory + "Gps";
        }
        return directory;
    }
}
