/*
 * Holds the app's storage directory paths as mutable static strings, first rooted at primary
 * external storage and later moved by updatePath onto a chosen volume, under either /MCP or the
 * app's Android/data folder. createFileMCU makes the directories from whatever the paths currently
 * hold, so it must run after updatePath to create them at the moved locations. Volume discovery
 * goes through listAvailableStorage, which reads StorageManager's volume list by reflection and
 * may add a forced /mnt/udisk entry. getDefaultPath, getBuiltPath, saveAllStoragePath,
 * isExternalSdCard and updatePath all build on that list. A legacy /MCU folder is renamed to /MCP
 * when found, and a background thread then rewrites stored file paths in the database.
 */
package com.mivibex.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.libbvface.common.FaceDataManager;
import com.mivibex.mcu.StorageInfo;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MCUPath {

    /**
     * Primary external storage root as a string; every path below is built from it at class load,
     * and updatePath later replaces most of them with paths on a chosen volume.
     */
    public static String MCU_PATH_ROOT = Environment.getExternalStorageDirectory() + "";
    public static String MCU_PATH_CUSTOMIZE = "/MCP/record/";
    public static String MCU_PATH_COMMON = "/Android/data/com.mivibex.mcu/record/";
    public static String MCU_PATH_PHOTO = "/MCP/temp/";

    public static String MCU_PATH_LOG = MCU_PATH_ROOT + "/MCP/log";
    public static String MCU_PATH_DEBUG = MCU_PATH_ROOT + "/MCP/debug";
    /**
     * Current date as yyyy-MM-dd, captured at class load and refreshed by getRecordPathAdd and
     * creatFile, so it holds the date of the last such call.
     */
    public static String MCU_PATH_ADD = BVTimeUtils.getCurrentTime("yyyy-MM-dd");
    public static String MCU_PATH_TEMP = MCU_PATH_ROOT + MCUPath.MCU_PATH_PHOTO;
    // 平台下载路径
    public static String MCU_PATH_PLATFORMDOWNLOAD = MCU_PATH_ROOT + "/MCP/NRU_/";
    //PU下载路径
    public static String MCU_PATH_PUDOWNLOAD = MCU_PATH_ROOT + "/MCP/PUdownload/";
    public static String MPU_PATH_VIDEO = MCU_PATH_ROOT + "/MCP/Video";
    public static String MPU_PATH_AUDIO = MCU_PATH_ROOT + "/MCP/Audio";
    public static String MPU_PATH_IMAGE = MCU_PATH_ROOT + "/MCP/Photo";
    public static String MPU_PATH_GPS = MCU_PATH_ROOT + "/MCP/GPS";

    /**
     * Same layout under the /MCU root instead of /MCP; updatePath does not move these.
     */
    public static String MPU_PATH_VIDEO_MCU = MCU_PATH_ROOT + "/MCU/Video";
    public static String MPU_PATH_AUDIO_MCU = MCU_PATH_ROOT + "/MCU/Audio";
    public static String MPU_PATH_IMAGE_MCU = MCU_PATH_ROOT + "/MCU/Photo";
    public static String MPU_PATH_GPS_MCU = MCU_PATH_ROOT + "/MCU/GPS";
    public static String MCU_PATH_CONFIG = MCU_PATH_ROOT + "/MCP/Config";
    public static String MCU_PATH_UPDATE = MCU_PATH_ROOT + "/MCP/Update";

    /**
     * These face paths change only through updateFacePath, which moves them into the app's private
     * files dir; updatePath sets the separate MCU_PATH_FACE_ROOT instead.
     */
    public static String MPU_PATH_FACE_ROOT = MCU_PATH_ROOT + "/MCP/Face";
    public static String MPU_PATH_FACE_COMPARISON = MPU_PATH_FACE_ROOT + "/comparison_face";
    public static String MPU_PATH_FACE_SPECIMEN = MPU_PATH_FACE_ROOT + "/specimen_face";

    public static String MPU_PATH_CAR_ROOT = MCU_PATH_ROOT + "/MCP/Car";
    public static String MPU_PATH_CAR_COMPARISON = MPU_PATH_CAR_ROOT + "/comparison_car";

    /**
     * Folder suffixes appended to a volume root: /MCP is the preferred base, /MCU is the legacy
     * name renamed into it, and the Android/data path is the fallback when /MCP cannot be written.
     */
    public static String MCU_ROOT_PATH = "/MCP";
    public static String MCU_ROOT_PATH_MCU = "/MCU";
    public static String MCU_CUSTOMIZE_PATH = "/Android/data/com.mivibex.mcu";

    /**
     * updatePath later gives this a trailing slash, e.g. <storage>/MCP/Face/, unlike this initial
     * value.
     */
    public static String MCU_PATH_FACE_ROOT = MCUPath.MCU_PATH_ROOT + MCU_ROOT_PATH + "/Face";

    /**
     * Application instance cached on first use from the context's application context; the cast
     * requires the app's Application class to be MCUApplication.
     */
    private static MCUApplication mcu = null;
    /**
     * Non-null while the database path-rewrite thread runs; updatePath checks it so it does not
     * start a second thread, and the thread clears it when done.
     */
    private static Thread updateMcpFilePathForSql = null;

    /**
     * 获取录像地址
     */
    public static String getRecordPathAdd() {
        MCU_PATH_ADD = BVTimeUtils.getCurrentTime("yyyy-MM-dd");
        return MCU_PATH_ADD;
    }

    //创建文件
    public static void creatFile(String path) {
        // Refreshes MCU_PATH_ADD to today's date as a side effect, then creates the directory with
        // all missing parents; an existing path or a failed mkdirs is left as is without any
        // report.
        MCU_PATH_ADD = BVTimeUtils.getCurrentTime("yyyy-MM-dd");
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Creates the base directories from the current static paths; the download folders and the
     * /MCU paths are not created here.
     */
    public static void createFileMCU() {
        Log.i("MCUPath", "createFileMCU:" + MCU_PATH_TEMP);
        creatFile(MCU_PATH_TEMP);
        creatFile(MCU_PATH_LOG);
        creatFile(MCU_PATH_DEBUG);
        creatFile(MPU_PATH_VIDEO);
        creatFile(MPU_PATH_AUDIO);
        creatFile(MPU_PATH_IMAGE);
        creatFile(MPU_PATH_GPS);
        creatFile(MPU_PATH_FACE_COMPARISON);
        creatFile(MPU_PATH_FACE_SPECIMEN);
        creatFile(MPU_PATH_CAR_COMPARISON);
        creatFile(MCU_PATH_CONFIG);
        creatFile(MCU_PATH_UPDATE);
    }

    /**
     * Moves the static paths onto volume root storage. For example, "/storage/sdcard1" makes
     * MPU_PATH_VIDEO "/storage/sdcard1/MCP/Video", or
     * "/storage/sdcard1/Android/data/com.mivibex.mcu/Video" if /MCP cannot be used. Nothing
     * changes when storage is empty, no volume is mounted, or neither base folder is writable.
     */
    public static void updatePath(Context context, String storage) {
        String tempPath = MCUPath.MCU_ROOT_PATH;
        if (TextUtils.isEmpty(storage)) {
            return;
        }

        if (MCUPath.listAvailableStorage(context).isEmpty()) {
            return;
        }
        File mcpFile = new File(storage + tempPath);
        // When <storage>/MCP is missing, a legacy <storage>/MCU folder is renamed into place;
        // replace swaps every "/MCP" in the path, so "/storage/sdcard1/MCP" becomes
        // "/storage/sdcard1/MCU".
        if (!mcpFile.exists() && mcpFile.getPath().endsWith(tempPath)) {
            Log.i("MCUPath", "mcpFile not exists");
            String mcuFilePath = mcpFile.getPath().replace(tempPath, MCUPath.MCU_ROOT_PATH_MCU);
            File mcuFile = new File(mcuFilePath);
            if (mcuFile.exists()) {
                boolean rename = mcuFile.renameTo(mcpFile);
                Log.i("MCUPath", "rename mcu to mcp:" + rename);
                if (rename) {
                    if (mcu == null) {
                        mcu = (MCUApplication) context.getApplicationContext();
                    }
                    // Persisted flag that makes the end of this method, now or on a later call,
                    // rewrite stored file paths that still point at /MCU.
                    mcu.getSharedTools().setShareBoolean("mcu_to_mcp", true);
                } else {
                    // The rename failed, so an empty /MCP is created and the /MCU contents stay
                    // where they are.
                    Log.i("MCUPath", "updatePath 0 mkdirs = " + mcpFile.mkdirs());
                }
            } else {
                Log.i("MCUPath", "updatePath 1 mkdirs = " + mcpFile.mkdirs());
            }
        } else if (mcpFile.exists()) {
            Log.i("MCUPath", "mcpFile exists");
        } else {
            Log.i("MCUPath", "updatePath 2 mkdirs = " + mcpFile.mkdirs());
        }
        // A device feature can force the Android/data fallback even when /MCP is writable.
        boolean customUnmountable = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_SPECIAL_UNWRITABLE_DEVICE, false);
        if (!mcpFile.exists() || !mcpFile.canWrite() || customUnmountable) {
            tempPath = MCUPath.MCU_CUSTOMIZE_PATH;
            File customFile = new File(storage + tempPath);
            customFile.mkdirs();
            // Returning here leaves every path as it was, including any earlier move.
            if (!customFile.exists() || !customFile.canWrite()) {
                return;
            }
        }

        // The paths are assigned only after the chosen base is known to exist and be writable.
        MCUPath.MCU_PATH_TEMP = storage + tempPath + "/temp/";
        MCUPath.MCU_PATH_LOG = storage + tempPath + "/log";
        MCUPath.MCU_PATH_DEBUG = storage + tempPath + "/debug";
        MCUPath.MPU_PATH_VIDEO = storage + tempPath + "/Video";
        MCUPath.MPU_PATH_AUDIO = storage + tempPath + "/Audio";
        MCUPath.MPU_PATH_IMAGE = storage + tempPath + "/Photo";
        MCUPath.MPU_PATH_GPS = storage + tempPath + "/GPS";
        MCUPath.MPU_PATH_CAR_ROOT = storage + tempPath + "/Car";
        MCUPath.MPU_PATH_CAR_COMPARISON = MCUPath.MPU_PATH_CAR_ROOT + "/comparison_car";
        MCUPath.MCU_PATH_CONFIG = storage + tempPath + "/Config";
        MCUPath.MCU_PATH_UPDATE = storage + tempPath + "/Update";
        MCUPath.MCU_PATH_PLATFORMDOWNLOAD = storage + tempPath + "/NRU_/";
        MCUPath.MCU_PATH_PUDOWNLOAD = storage + tempPath + "/PUdownload/";
        MCUPath.MCU_PATH_FACE_ROOT = storage + tempPath + "/Face/";

        // The face library is pointed at the new face folder only when the face authorization
        // check passes.
        if (AuthUtils.check_Face((MCUApplication) context.getApplicationContext())) {
            FaceDataManager.getInstance(context).setSaveRootPath(MCUPath.MCU_PATH_FACE_ROOT);
        }
        // Lets device-specific code react to the chosen volume.
        DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_SPECIAL_STORAGE_PATH, storage);

        String root = MCUPath.MCU_PATH_LOG;
        // Both log paths follow the moved log folder, so logging moves with the storage.
        BVLog.setLogPath(root, root);

        if (mcu == null) {
            mcu = (MCUApplication) context.getApplicationContext();
        }
        Log.i("MCUPath", "mcu to mcp:" + mcu.getSharedTools().getShareBoolean("mcu_to_mcp", false));
        // The thread runs at most once per pending flag. It clears both the flag and
        // updateMcpFilePathForSql in finally even when the query throws, so a failed rewrite is
        // not run again.
        if (mcu.getSharedTools().getShareBoolean("mcu_to_mcp", false) && updateMcpFilePathForSql == null) {
            Log.i("MCUPath", "start update file path for sql");
            MCUDBHelper mcuDBHelper = new MCUDBHelper(context);
            StorageFileDBTools dbTools = new StorageFileDBTools(mcuDBHelper);
            updateMcpFilePathForSql = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        try {
                            // The inner finally closes the database tools even if the rewrite
                            // throws; the outer catch then only logs.
                            dbTools.queryAndChangeFilePath();
                        } finally {
                            dbTools.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        Log.i("MCUPath", "update file path end");
                        updateMcpFilePathForSql = null;
                        mcu.getSharedTools().setShareBoolean("mcu_to_mcp", false);
                    }
                }
            });
            updateMcpFilePathForSql.start();
        } else {
            Log.i("MCUPath", "not update file path for sql");
        }
    }

    @SuppressLint("SdCardPath")
    public static void updateFacePath(Context context) {
        // Moves face storage into the app's private files dir, e.g.
        // <filesDir>/Face/comparison_face, independent of any external volume.
        MPU_PATH_FACE_ROOT = new File(context.getFilesDir(), "Face").getAbsolutePath();
        MPU_PATH_FACE_COMPARISON = MPU_PATH_FACE_ROOT + "/comparison_face";
        MPU_PATH_FACE_SPECIMEN = MPU_PATH_FACE_ROOT + "/specimen_face";
    }

    /**
     * 检查文件是否存在
     */
    public static boolean isFileExist(String path0) {
        // Returns true for both files and directories.
        File fe = new File(path0);
        if (fe.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 删除单个文件夹
     */
    public static void deleteDir(String path) {
        File dirFile = new File(path);
        deleteDirWithFile(dirFile);
    }

    /**
     * Depth-first delete: files in each directory go first, then subdirectories recursively, then
     * the directory itself. Null, missing or non-directory input, or a listing that returns null,
     * does nothing. Single delete failures are ignored, so their parent directories stay in place.
     */
    public static void deleteDirWithFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isFile())
                file.delete();
            else if (file.isDirectory())
                deleteDirWithFile(file);
        }
        dir.delete();
    }

    //底层默认使用盘符路径
    public static String getDefaultPath(Context context) {
        // Prefers a removable volume: with [internal (not removable), sdcard1] the second entry is
        // returned. Only lists of one to three entries are handled; an empty list, more than three
        // entries, or a two- or three-entry list with every volume removable gives null.
        List<StorageInfo> mStorageInfos = MCUPath.listAvailableStorage(context);
        if (mStorageInfos.size() == 1) {
            return mStorageInfos.get(0).getPath();
        } else if (mStorageInfos.size() == 2) {
            if (!mStorageInfos.get(0).isRemovable()) {
                return mStorageInfos.get(1).getPath();
            } else if (!mStorageInfos.get(1).isRemovable()) {
                return mStorageInfos.get(0).getPath();
            }
        } else if (mStorageInfos.size() == 3) {
            // With three volumes the first non-removable entry decides: index 0 yields index 1,
            // while index 1 or index 2 yields index 0.
            if (!mStorageInfos.get(0).isRemovable()) {
                return mStorageInfos.get(1).getPath();
            } else if (!mStorageInfos.get(1).isRemovable()) {
                return mStorageInfos.get(0).getPath();
            } else if (!mStorageInfos.get(2).isRemovable()) {
                return mStorageInfos.get(0).getPath();
            }
        }
        return null;
    }

    //手机内部
    public static String getBuiltPath(Context context) {
        // Returns the first non-removable volume among up to three entries. A single entry is
        // returned whether removable or not; an empty list, more than three entries, or an
        // all-removable list gives null.
        List<StorageInfo> mStorageInfos = MCUPath.listAvailableStorage(context);
        if (mStorageInfos.isEmpty()) {
            return null;
        }
        try {
            if (mStorageInfos.size() == 1) {
                return mStorageInfos.get(0).getPath();
            } else if (mStorageInfos.size() == 2) {
                if (!mStorageInfos.get(0).isRemovable()) {
                    return mStorageInfos.get(0).getPath();
                } else if (!mStorageInfos.get(1).isRemovable()) {
                    return mStorageInfos.get(1).getPath();
                }
            } else if (mStorageInfos.size() == 3) {
                if (!mStorageInfos.get(0).isRemovable()) {
                    return mStorageInfos.get(0).getPath();
                } else if (!mStorageInfos.get(1).isRemovable()) {
                    return mStorageInfos.get(1).getPath();
                } else if (!mStorageInfos.get(2).isRemovable()) {
                    return mStorageInfos.get(2).getPath();
                }
            }
        } catch (Exception e) {
            Log.d("getBuiltPath", e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * 查询已挂载的存储设备
     */
    public static List<StorageInfo> listAvailableStorage(Context context) {
        // Builds the list of mounted volumes through hidden StorageManager methods called by
        // reflection: getVolumeList, getPath, isRemovable and getVolumeState.
        List<StorageInfo> storages = new ArrayList<StorageInfo>();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // A device feature can put a custom root in place of /storage/emulated/0; that root is
        // then always treated as mounted and not removable.
        String customInternalRoot = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_CUSTOM_BUILTIN_ROOT_PATH, "");
        boolean hasCustomInternal = !TextUtils.isEmpty(customInternalRoot);
        try {
            @SuppressLint("PrivateApi")
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            Object[] invokes = (Object[]) getVolumeList.invoke(sm);
            if (invokes != null) {
                for (int i = 0; i < invokes.length; i++) {
                    Object obj = invokes[i];
                    Method getPath = obj.getClass().getMethod("getPath");
                    String path = (String) getPath.invoke(obj);
                    if (hasCustomInternal && "/storage/emulated/0".equals(path)) {
                        path = customInternalRoot;
                    }
                    StorageInfo info = new StorageInfo(path);
                    Method isRemovable = obj.getClass().getMethod("isRemovable");
                    // A failure reading one volume's state is only logged, and the volume keeps
                    // the state StorageInfo was built with.
                    try {
                        info.setState((String) StorageManager.class.getMethod("getVolumeState", new Class[]{String.class}).invoke(sm, new Object[]{info.getPath()}));
                        if (hasCustomInternal && customInternalRoot.equals(path)) {
                            info.setState(android.os.Environment.MEDIA_MOUNTED);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only mounted volumes are kept, and isRemovable is queried only for them.
                    if (info.isMounted()) {
                        info.setRemovable((Boolean) isRemovable.invoke(obj));
                        if (hasCustomInternal && customInternalRoot.equals(path)) {
                            info.setRemovable(false);
                        }
                        storages.add(info);
                    }
                }
            }

            //强制UDisk挂载路径,格式：/mnt/udisk
            File forceUDisk = new File("/mnt/udisk");
            // /mnt/udisk is added as a mounted removable volume when it exists, appears in df
            // output and is writable.
            if (forceUDisk.exists() && hasStoragePath("/mnt/udisk")) {
                if (Utils.isWritable("/mnt/udisk")) {
                    StorageInfo info = new StorageInfo("/mnt/udisk");
                    info.setState(Environment.MEDIA_MOUNTED);
                    info.setRemovable(true);
                    storages.add(info);
                }
            }

        } catch (NoSuchMethodException e) {
            // Any reflection failure ends the scan early and returns the volumes collected so far,
            // possibly none; the /mnt/udisk check is then skipped.
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return storages;
    }

    /**
     * 目前存在的存储设备
     */
    public static boolean hasStoragePath(String path) {
        // Starts true so that, when df prints nothing, an existing writable path counts as
        // present.
        boolean ret = true;
        String res = Utils.exec(new String[]{"df", "-h"});
        if (!TextUtils.isEmpty(res)) {
            // A path without spaces must equal a whole whitespace-separated token of the df
            // output. For the line "/dev/block/sda1 7.5G 1.2G 6.3G 16% /mnt/udisk" the token
            // "/mnt/udisk" matches, while "/mnt/usb" does not match "/mnt/usb1". A path with
            // spaces uses a substring check, since splitting on whitespace would break it apart.
            if (!path.contains(" ")) {
                String[] ps = res.split("\\s+");
                ret = false;
                for (String s : ps) {
                    if (path.equals(s)) {
                        return true;
                    }
                }
            } else {
                return res.contains(path);
            }
        } else {
            File temp = new File(path);
            if (!temp.exists() || !temp.canWrite()) {
                return false;
            }
        }
        return ret;
    }

    /**
     * Saves and returns every existing base folder, each followed by ';'. For example:
     * "/storage/sdcard1/MCP;/storage/sdcard1/Android/data/com.mivibex.mcu;". The result is an
     * empty string when none exist.
     */
    public static String saveAllStoragePath(Context context) {
        List<StorageInfo> availableStorage = MCUPath.listAvailableStorage(context);

        String allStoragePath = new String();
        // Order follows listAvailableStorage, and one volume can contribute both its /MCP base and
        // its Android/data base.
        for (StorageInfo info : availableStorage) {
            String tempPath = info.getPath() + MCUPath.MCU_ROOT_PATH;
            File temp = new File(tempPath);
            if (temp.exists()) {
                allStoragePath += (info.getPath() + MCUPath.MCU_ROOT_PATH + ";");
            }

            tempPath = info.getPath() + MCUPath.MCU_CUSTOMIZE_PATH;
            temp = new File(tempPath);
            if (temp.exists()) {
                allStoragePath += (info.getPath() + MCUPath.MCU_CUSTOMIZE_PATH + ";");
            }
        }

        // Overwrites the stored all_storage_path value on every call, even with an empty string.
        SharedTools sharedTools = new SharedTools(context);
        sharedTools.setShareString("all_storage_path", allStoragePath);
        return allStoragePath;
    }

    /**
     * True only when path exactly equals a mounted volume's path and that volume is removable;
     * "/storage/sdcard1/" with a trailing slash does not match "/storage/sdcard1".
     */
    public static boolean isExternalSdCard(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        List<StorageInfo> availableStorage = MCUPath.listAvailableStorage(context);
        if (availableStorage.isEmpty()) {
            return false;
        }

        for (StorageInfo info : availableStorage) {
            if (info.getPath().equals(path)) {
                if (info.isRemovable()) {
                    return true;
                }
            }
        }

        return false;
    }
}
