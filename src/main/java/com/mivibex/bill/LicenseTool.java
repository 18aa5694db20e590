/*
 * Reads and writes the license key kept in the ".license" file under MCU_PATH_ROOT. getLicense
 * first calls findLicenseFile, which creates a missing file from the legacy file at the external
 * storage root plus OLD_NAME, or from DEFAULT_LICENSE if that file is absent, and rewrites an
 * empty file with DEFAULT_LICENSE. The content read is trimmed and reduced to printable characters
 * before it is returned. modifyFile replaces the whole file with a new key.
 */
package com.mivibex.bill;

import android.os.Environment;
import android.util.Log;

import com.mivibex.common.MCUPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class LicenseTool {
    // 默认钥匙串，没有钥匙串或者错误的钥匙串时候使用
    private static final String DEFAULT_LICENSE = "YOUR_DEFAULT_LICENSE_KEY";
    //mcu播放器钥匙文件的旧路径
    public static final String OLD_NAME = "/BVMPULicense.dat";

    public static String getLicense() {
        // Seeding first means a missing or empty file still yields a key.
        findLicenseFile();
        String mCurrentFile = MCUPath.MCU_PATH_ROOT + "/.license";
        File file = new File(mCurrentFile);
        String result = null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            // available() serves as the file size, and a single read fills the buffer.
            byte[] buff = new byte[inputStream.available()];
            inputStream.read(buff);
            result = EncodingUtils.getString(buff, "UTF-8");
            result = result.trim();
            String newKey = "";
            // Keeps only characters from '!' to 'z', so "AB-12 cd\n" becomes "AB-12cd": trim
            // removes the newline and the filter drops the space.
            for (int i = 0; i < result.length(); i++) {
                if (result.charAt(i) <= 'z' && result.charAt(i) >= '!') {
                    newKey = newKey + result.charAt(i);
                }
            }
            result = newKey;
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when the file cannot be opened or read.
        return result;
    }

    private static void findLicenseFile() {
        String mCurrentFile = MCUPath.MCU_PATH_ROOT + "/.license";
        File file = new File(mCurrentFile);
        Log.d("License", "" + file.length());
        // A missing file gets the legacy key if that file exists, otherwise DEFAULT_LICENSE.
        if (!file.exists()) {
            try {
                file.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write(getOlerLicense() != null ? getOlerLicense().getBytes() : DEFAULT_LICENSE.getBytes());
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if(file.length()==0){
            // An existing but empty file always gets DEFAULT_LICENSE; the legacy file is not
            // consulted here.
            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write(DEFAULT_LICENSE.getBytes());
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites the whole file without filtering; returns false on an IOException.
     */
    public static boolean modifyFile(String mNewLicense) {
        String mCurrentFile = MCUPath.MCU_PATH_ROOT + "/.license";
        File file = new File(mCurrentFile);
        try {
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(mNewLicense.getBytes());
            outputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getOlerLicense() {
        String mCurrentFile = Environment.getExternalStorageDirectory().getPath() + OLD_NAME;
        File file = new File(mCurrentFile);
        String result = null;
        // Null only when the legacy file is absent; an unreadable file also leaves the result
        // null.
        if (!file.exists())return null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            byte[] buff = new byte[inputStream.available()];
            inputStream.read(buff);
            result = EncodingUtils.getString(buff, "UTF-8");
            result = result.trim();
            String newKey = "";
            for (int i = 0; i < result.length(); i++) {
                if (result.charAt(i) <= 'a' && result.charAt(i) >= '!') {
                    newKey = newKey + result.charAt(i);
                }
            }
            result = newKey;
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
