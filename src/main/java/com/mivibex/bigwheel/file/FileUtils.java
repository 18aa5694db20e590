package com.mivibex.bigwheel.file;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * File helpers: type by name, printable sizes, reading and writing, folder walks and storage roots.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    public static final int file_type_photo = 1;
    public static final int file_type_audio = 2;
    public static final int file_type_video = 3;
    public static final int file_type_txt = 4;
    public static final int file_type_apk = 5;
    public static final int file_type_doc = 6;
    public static final int file_type_gps = 7;

    /**
     * Return values match the file_type_* constants. 0 means unknown, null or empty.
     */
    public static int getFileType(String fileName) {
        if (fileName == null || fileName.equals("")) {
            return 0;
        }
        fileName = fileName.toLowerCase(Locale.ROOT);
        if (fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".png") || fileName.contains(".gif")) {
            return file_type_photo;
        }
        if (fileName.contains(".aac") || fileName.contains(".wav") || fileName.contains(".mp3") || fileName.contains(".wma") || fileName.contains(".amr")) {
            return file_type_audio;
        }
        if (fileName.contains(".mp4") || fileName.contains(".wmv") || fileName.contains(".rmvb") || fileName.contains(".3gp") || fileName.contains(".avi") || fileName.contains(".mkv")) {
            return file_type_video;
        }
        if (fileName.contains(".txt") || fileName.contains(".log")) {
            return file_type_txt;
        }
        if (fileName.contains(".doc") || fileName.contains(".docx")) {
            return file_type_doc;
        }
        if (fileName.contains(".apk")) {
            return file_type_apk;
        }
        if (fileName.contains(".gps")) {
            return file_type_gps;
        }
        return 0;
    }

    /**
     * Size with a binary unit and up to two decimals, e.g. 1536 gives "1.5KB".
     */
    public static String getPrintSize(long size) {
        return formatSize(size, "#.##");
    }

    /**
     * Size with a binary unit and always two decimals, e.g. 1536 gives "1.50KB".
     */
    public static String getPrintSize2(long size) {
        return formatSize(size, "0.00");
    }

    /**
     * Size with a binary unit and one decimal, e.g. 1536 gives "1.5KB".
     */
    public static String getPrintSize3(long size) {
        return formatSize(size, "0.0");
    }

    private static String formatSize(long size, String pattern) {
        DecimalFormat format = new DecimalFormat(pattern);
        if (size < 1024) {
            return size + "B";
        }
        double value = size / 1024.0;
        if (value < 1024) {
            return format.format(value) + "KB";
        }
        value /= 1024.0;
        if (value < 1024) {
            return format.format(value) + "MB";
        }
        value /= 1024.0;
        return format.format(value) + "GB";
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteFile(child.getAbsolutePath());
                }
            }
        }
        return file.delete();
    }

    public static long getFileSize(File file) {
        return file != null && file.exists() ? file.length() : 0;
    }

    /**
     * Size of the content a uri names, -1 when unknown.
     */
    public static long getFileSize(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return getFileSize(new File(uri.getPath()));
        }
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (index >= 0 && !cursor.isNull(index)) {
                    return cursor.getLong(index);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getFileSize error = ", e);
        }
        return -1;
    }

    /**
     * Total bytes of a file or of everything under a folder.
     */
    public static long getFileLength(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                total += getFileLength(child);
            }
        }
        return total;
    }

    /**
     * Adds every file under path (walking sub folders) to fileList.
     */
    public static void addFiles(String path, List<File> fileList) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(file.getAbsolutePath(), fileList);
            } else {
                fileList.add(file);
            }
        }
    }

    /**
     * Sorts oldest first by last modified time.
     */
    public static void sortFile(List<File> fileList) {
        Collections.sort(fileList, (f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()));
    }

    /**
     * Lower-case hex MD5 of a file's content, or "" when it cannot be read.
     */
    public static String getMD5(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "getMD5 error = ", e);
            return "";
        }
    }

    /**
     * True when the start of the file holds no NUL byte and decodes as text.
     */
    public static boolean isTextFile(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[1024];
            int len = in.read(buffer);
            if (len <= 0) {
                return true;
            }
            for (int i = 0; i < len; i++) {
                byte b = buffer[i];
                if (b == 0) {
                    return false;
                }
                if (b > 0 && b < 0x20 && b != '\n' && b != '\r' && b != '\t' && b != '\f' && b != 0x1B) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static byte[] readBinaryFile(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "readBinaryFile error = ", e);
            return null;
        }
    }

    public static String readStringFile(String filePath) {
        byte[] bytes = readBinaryFile(filePath);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Appends one line to a text file, creating it when missing.
     */
    public static void writeTxtFile(String filePath, String line) {
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(filePath, true), StandardCharsets.UTF_8)) {
            writer.write(line);
            writer.write("\n");
        } catch (IOException e) {
            Log.e(TAG, "writeTxtFile error = ", e);
        }
    }

    /**
     * Whether a file can be created in the folder.
     */
    public static boolean isCanWriteDir(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            return false;
        }
        File probe = new File(dir, ".write_test_" + System.nanoTime());
        try {
            if (probe.createNewFile()) {
                probe.delete();
                return true;
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Root paths of the mounted storage volumes, the primary one first.
     */
    public static List<String> getAllStorage(Context context) {
        List<String> result = new ArrayList<>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager != null) {
            try {
                for (StorageVolume volume : storageManager.getStorageVolumes()) {
                    File dir = volume.getDirectory();
                    if (dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState())
                            && !result.contains(dir.getAbsolutePath())) {
                        result.add(dir.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getAllStorage error = ", e);
            }
        }
        if (result.isEmpty() && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            result.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return result;
    }

    /**
     * Asks the media scanner to index every file under dirPath.
     */
    public static void updateSystemDatabase(Context context, String dirPath) {
        List<File> files = new ArrayList<>();
        addFiles(dirPath, files);
        if (files.isEmpty()) {
            return;
        }
        String[] paths = new String[files.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = files.get(i).getAbsolutePath();
        }
        MediaScannerConnection.scanFile(context, paths, null, null);
    }
}
