/*
 * Opens a local file in a viewer chosen from its lower-cased extension. openFile checks that the
 * file exists, stores a fresh VIEW intent in the static field and passes control to one private
 * helper per file family. Each helper adds flags and a MIME type, builds the data Uri through
 * getUri, and calls startActivity up to twice: first with that Uri, then with Uri.parse of the raw
 * path. It shows a toast when both attempts fail. The audio, video and image helpers may instead
 * hand off to screens inside the app, and every helper reads and changes the intent that openFile
 * last stored.
 */
package com.mivibex.bigwheel.file;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mivibex.bigwheel.R;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;

import java.io.File;
import java.util.Locale;

public class FileOpenUtils {
    private static final String TAG = "FileOpenUtils";
    /**
     * Package checked with BVCommonUtils.isAppInstalled before the audio and video helpers switch
     * to the external player action.
     */
    private static final String PLAYER_PACKAGE_NAME = "com.besovideo.myvideoplayer";

    /**
     * Shared between openFile and the helpers. openFile replaces it on every call, and the audio
     * and video helpers may swap in a different intent, which then stays here until the next call.
     */
    private static Intent intent;

    /**
     * @param context  context
     * @param filePath 文件路径
     */
    public static void openFile(Context context, String filePath) {
        File file = new File(filePath);
        // A missing path returns silently, with no toast and no log, and the dispatch below is
        // skipped.
        if (!file.exists()) {
            return;
        }
        // Created per call, so flags, categories and extras added by an earlier call do not leak
        // into this one.
        intent = new Intent("android.intent.action.VIEW");
        /* 获取文件file的后缀名 */
        String end = file.getName()
                .substring(file.getName().lastIndexOf(".") + 1,
                        file.getName().length()).toLowerCase(Locale.getDefault());  //加入小写，不然会对大写后缀名无法识别
        Log.d(TAG, "filePath ： " + filePath);
        // The extension is the text after the last dot. For "Clip.MP4" it is "mp4". A name with no
        // dot has lastIndexOf -1, so the substring starts at 0: "notes" stays "notes" and reaches
        // the generic branch at the end.
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav") || end.equals("aac")) { //音频
            openAudioFile(context, filePath);
        } else if (end.equals("3gp") || end.equals("mp4") || end.equals("mkv")) { //视频
            openVideoFile(context, filePath);
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp")) { //图片
            openImageFile(context, filePath);
        } else if (end.equals("apk")) {
            openApkFile(context, filePath);
        } else if (end.equals("ppt") || end.equals("pptx")) {
            openPptFile(context, filePath);
        } else if (end.equals("xls")) {
            openExcelFile(context, filePath);
        } else if (end.equals("doc") || end.equals("docx")) {
            openWordFile(context, filePath);
        } else if (end.equals("pdf")) {
            openPdfFile(context, filePath);
        } else if (end.equals("chm")) {
            openChmFile(context, filePath);
        } else if (end.equals("txt") || end.equals("log")) {
            openTextFile(context, filePath);
        } else {
            // Any extension not listed above, including names without an extension, is offered to
            // any app with the wildcard type.
            openAllTypeFile(context, filePath);
        }
    }

    /**
     * 没有扩展名或者不知道是什么类型文件
     */
    private static void openAllTypeFile(Context context, String filePath) {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // getUri also adds the read-grant flag on Android 7.0 and later. It runs outside the try
        // block, so an exception from it leaves this method instead of reaching the fallback.
        Uri uri = FileOpenUtils.getUri(context, intent, new File(filePath));
        intent.setDataAndType(uri, "*/*");
        try {
            context.startActivity(intent);
        } catch (Exception e1) {
            // The second attempt reuses the same intent and only replaces its data with the
            // unconverted path string.
            try {
                Uri uri1 = Uri.parse(filePath);
                intent.setDataAndType(uri1, "*/*");
                context.startActivity(intent);
            } catch (Exception e2) {
                ToastUtils.showToast(context, context.getString(R.string.BwNoAppToOpen));
                // Only the message of the first failure is logged; the second exception is
                // discarded after the toast.
                Log.d(TAG, e1.getMessage());
            }
        }


    }

    /**
     * 安装apk
     */
    private static void openApkFile(Context context, String filePath) {
        // Unlike the document helpers, no CATEGORY_DEFAULT is added here. The type is the
        // package-archive MIME type, so the system installer is the usual handler.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = FileOpenUtils.getUri(context, intent, new File(filePath));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (Exception e2) {
            try {
                Uri uri1 = Uri.parse(filePath);
                intent.setDataAndType(uri1, "application/vnd.android.package-archive");
                context.startActivity(intent);
            } catch (Exception e3) {
                ToastUtils.showToast(context, context.getString(R.string.BwNoAppToOpen));
                Log.d(TAG, e2.getMessage());
            }
        }
    }

    /**
     * 打开视频文件
     */
    private static void openVideoFile(Context context, String filePath) {
        // This adds CLEAR_TOP but not NEW_TASK, unlike the generic and document helpers. The
        // "oneshot" and "configchange" extras go only on the generic intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri = FileOpenUtils.getUri(context, intent, new File(filePath));
        intent.setDataAndType(uri, "video/*");
        // The external player is used only when its package is installed and the context's
        // toString() contains that exact text. Any other caller goes to the in-app branch.
        if (BVCommonUtils.isAppInstalled(PLAYER_PACKAGE_NAME, context) &&
                context.toString().contains("PlaybackAndSyncActivity111")) {    //调用外部播放器
            intent.setAction("com.besovideo.myvideoplayer.PlayerActivity");
        } else {    //调用应用内播放器
            // The in-app player receives the file as a "path" extra rather than as intent data.
            Intent exoPlayerIntent = new Intent("com.mivibex.EXO_PLAYER_ACTIVITY");
            if (exoPlayerIntent.resolveActivity(context.getPackageManager()) != null) {
                exoPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                exoPlayerIntent.putExtra("path", filePath);
                // This replaces the shared field. The data Uri, the read-grant flag and the extras
                // put on the previous intent are not carried over.
                intent = exoPlayerIntent;
            }
        }
        // The launch runs on whichever intent is in the field now: the external-player, in-app or
        // generic one.
        try {
            context.startActivity(intent);
        } catch (Exception e2) {
            try {
                // If the in-app intent was chosen, this retry adds a data Uri and type to it for
                // the first time.
                Uri uri2 = Uri.parse(filePath);
                intent.setDataAndType(uri2, "video/*");
                context.startActivity(intent);
            } catch (Exception e3) {
                ToastUtils.showToast(context, context.getString(R.string.BwNoAppToOpen));
                Log.d(TAG, e2.getMessage());
            }
        }
    }

    /**
     * 打开音频文件
     */
    private static void openAudioFile(Context context, String filePath) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri = FileOpenUtils.getUri(context, intent, new File(filePath));
        intent.setDataAndType(uri, "audio/*");
        if (BVCommonUtils.isAppInstalled(PLAYER_PACKAGE_NAME, context) &&
                context.toString().contains("PlaybackAndSyncActivity111")) {    //调用外部播放器
            intent.setAction("com.besovideo.myvideoplayer.PlayerActivity");
        } else {    //调用应用内播放器
            // Checked the same way as the video player: the swap happens only if some activity
            // resolves this action.
            Intent oneShotIntent = new Intent("com.mivibex.AUDIO_PLAYER_ACTIVITY");
            if (oneShotIntent.resolveActivity(context.getPackageManager()) != null) {
                oneShotIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                oneShotIntent.putExtra("path", filePath);
                intent = oneShotIntent;
            }
        }
        try {
            context.startActivity(intent);
        } catch (Exception e2) {
            try {
                Uri uri2 = Uri.parse(filePath);
                intent.setDataAndType(uri2, "audio/*");
                context.startActivity(intent);
            } catch (Exception e3) {
                ToastUtils.showToast(context, context.getString(R.string.BwNoAppToOpen));
                Log.d(TAG, e2.getMessage());
            }
        }
    }

    /**
     * 打开图片文件
     */
    private static void openImageFile(Context context, String filePath) {
        // The ARouter route is preferred whenever it is registered; only then is the VIEW intent
        // left unused.
        if (isExistARouterPath("/app/image_viewpager_activity")) {
            // navigation() is called without a context, and the intent built by openFile is
            // ignored.
            ARouter.getInstance().build("/app/image_viewpager_activity")
                    .withString("filePath", filePath)
                    .navigation();
        } else {
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = FileOpenUtils.getUri(context, intent, new File(filePath));
            intent.setDataAndType(uri, "image/*");
            try {
                context.startActivity(intent);
            } catch (Exception e2) {
                try {
                    Uri uri2 = Uri.parse(filePath);
                    intent.setDataAndType(uri2, "image/*");
                    context.startActivity(intent);
                } catch (Exception e3) {
                    ToastUtils.showToast(context, context.getString(R.string.BwNoAppToOpen));
                    Log.d(TAG, e2.getMessage());
                }
            }
        }
    }


    /**
     * 打开PPT文件
     */
    private static void openPptFile(Context context, String filePath) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = FileOpenUtils.getUri(context, intent, new File(filePath));
        intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        try {
            context.startActivity(intent);
        } catch (Exception e2) {
            try {
                Uri uri2 = Uri.parse(filePath);
                intent.setDataAndType(uri2, "application/vnd.ms-powerpoint");
                context.startActivity(intent);
            } catch (Exception e3) {
                ToastUtils.showToast(context, context.getString(R.string.BwNoAppToOpen));
                Log.d(TAG, e2.getMessage());
            }
        }
    }


    /**
     * 打开Excel文件
     */
    private static void openExcelFile(Context context, String filePath) {
        // The MIME type is the legacy Excel type, matching the "xls" branch that is the only
        // caller.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = FileOpenUtils.getUri(context, intent, new File(filePath));
        intent.setDataAndType(uri, "application/vnd.ms-excel");
        try {
            context.startActivity(intent);
        } catch (Exception e2) {
            try {
                Uri uri2 = Uri.parse(filePath);
                intent.setDataAndType(uri2, "application/vnd.ms-excel");
                context.startActivity(intent);
            } catch (Exception e3) {
                ToastUtils.showToast(context, context.getString(R.string.BwNoAppToOpen));
                Log.d(TAG, e2.getMessage());
            }
        }
    }

    /**
     * 打开word文件
     */
    private static void openWordFile(Context context, String filePath) {
        // Called for both "doc" and "docx", though only the legacy Word MIME type is set.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = FileOpenUtils.getUri(context, intent, new File(filePath));
        intent.setDataAndType(uri, "application/msword");
        try {
            context.startActivity(intent);
        } catch (Exception e2) {
            try {
                Uri uri2 = Uri.parse(filePath);
                intent.setDataAndType(uri2, "application/msword");
                context.startActivity(intent);
            } catch (Exception e3) {
                ToastUtils.showToast(context, context.getString(R.string.BwNoAppToOpen));
                Log.d(TAG, e2.getMessage());
            }
        }
    }

    /**
     * 打开CHM文件
     */
    private static void openChmFile(Context context, String filePath) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = FileOpenUtils.getUri(context, intent, new File(filePath));
        intent.setDataAndType(uri, "application/x-chm");
        try {
            context.startActivity(intent);
        } catch (Exception e2) {
            try {
                Uri uri2 = Uri.parse(filePath);
                intent.setDataAndType(uri2, "application/x-chm");
                context.startActivity(intent);
            } catch (Exception e3) {
                ToastUtils.showToast(context, context.getString(R.string.BwNoAppToOpen));
                Log.d(TAG, e2.getMessage());
            }
        }
    }

    /**
     * 打开文本文件
     */
    private static void openTextFile(Context context, String filePath) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = FileOpenUtils.getUri(context, intent, new File(filePath));
        // Both "txt" and "log" files arrive here and are offered as plain text.
        intent.setDataAndType(uri, "text/plain");
        try {
            context.startActivity(intent);
        } catch (Exception e2) {
            try {
                Uri uri2 = Uri.parse(filePath);
                intent.setDataAndType(uri2, "text/plain");
                context.startActivity(intent);
            } catch (Exception e3) {
                ToastUtils.showToast(context, context.getString(R.string.BwNoAppToOpen));
                Log.d(TAG, e2.getMessage());
            }
        }
    }

    /**
     * 打开PDF文件
     */
    private static void openPdfFile(Context context, String filePath) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = FileOpenUtils.getUri(context, intent, new File(filePath));
        intent.setDataAndType(uri, "application/pdf");
        try {
            context.startActivity(intent);
        } catch (Exception e2) {
            try {
                Uri uri2 = Uri.parse(filePath);
                intent.setDataAndType(uri2, "application/pdf");
                context.startActivity(intent);
            } catch (Exception e3) {
                ToastUtils.showToast(context, context.getString(R.string.BwNoAppToOpen));
                Log.d(TAG, e2.getMessage());
            }
        }

    }


    public static Uri getUri(Context context, Intent intent, File file) {
        Uri uri = null;
        // FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside
        // the paths configured for that authority. The authority is the package name plus
        // ".fileProvider" and must match the provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            //参数二:fileProvider的对应表的唯一标识(与清单文件对应)
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            // Without this grant the receiving app cannot read the content Uri. The flag is added
            // to the same intent that is about to be launched.
            if (intent != null)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加读的权限
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Finds this process's name by matching its own pid against the running app processes.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        // Reached when no running process has the current pid.
        return null;
    }

    /**
     * 判断路由地址是否存在
     *
     * @param routePath 需要判断的路由地址
     * @return 路由地址是否存在
     */
    private static boolean isExistARouterPath(String routePath) {
        // Starts as true and turns false only for NoRouteFoundException. Any other exception from
        // build or completion reaches the caller.
        boolean isExist = true;
        try {
            Postcard postcard = ARouter.getInstance().build(routePath);
            // completion looks the path up in ARouter's route table and throws
            // NoRouteFoundException when it is unknown. The postcard is used only for this check.
            LogisticsCenter.completion(postcard);
        } catch (NoRouteFoundException ex) {
            isExist = false;
        }

        return isExist;
    }
}
