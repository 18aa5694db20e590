/*
 * Saves and loads whole strings in the app's private internal files, returning false or an empty
 * string instead of throwing.
 */
package com.mivibex.storage;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.http.util.EncodingUtils;

/**
 * 数据保存 工具类
 */
public class DataSaveUtils {

    private static final String ENCODING = "UTF-8";

    // 文件名字
    public static final String DATA_FILE_NAME_SERVER = "data_temp_server";

    /**
     * MODE_PRIVATE replaces any existing file content. getBytes uses the platform default charset,
     * which on Android is UTF-8 and so matches the decoding in read.
     */
    public static boolean save(Context context, String fileName, String text) {
        try {
            FileOutputStream fis = context.openFileOutput(fileName,
                    Context.MODE_PRIVATE);

            try {
                fis.write(text.getBytes());
            } finally {
                fis.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String read(Context context, String fileName) {
        String str = "";
        try {
            FileInputStream in = context.openFileInput(fileName);
            try {
                // available() is taken as the whole file length and read in one call; a missing or
                // unreadable file leaves the result as the empty string.
                int length = in.available();
                byte[] buffer = new byte[length];
                in.read(buffer);
                str = EncodingUtils.getString(buffer, ENCODING);
            } finally {
                in.close();
            }
        } catch (Exception e) {

        }
        return str;
    }

}
