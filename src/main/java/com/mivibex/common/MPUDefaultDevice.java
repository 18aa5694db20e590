/*
 * Derives a numeric device id from seven hex characters, prefixed with "2" and parsed as an int.
 * Preference runs from a hash of the platform unique code, to the IMEI, to ANDROID_ID, to the
 * current time. getImeiInfo picks the source string, getStringDefaultDevice trims or pads it to
 * seven characters, and getIntDefaultDevice does the parse.
 */
package com.mivibex.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.PhlMgr;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MPUDefaultDevice {
    private Context context;
    private static String TAG = "MPUDefaultDevice";
    /**
     * Mask that keeps the low 28 bits, i.e. at most seven hex digits.
     */
    private static final long HEX_MAX = 0x0FFFFFFFL; // 28 bit，最大7位 hex（0x0FFFFFFF）

    public MPUDefaultDevice(Context context) {
        this.context = context;
    }

    /**
     * Maps any string to seven lowercase hex digits. The first eight SHA-256 bytes form a
     * big-endian long, and its low 28 bits are kept and printed zero-padded, so a value of 0xabc
     * comes out as "0000abc". Null input throws NullPointerException, and a missing SHA-256
     * provider becomes a RuntimeException.
     */
    public static String to7HexLowCollision(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(input.getBytes(StandardCharsets.UTF_8));

            // 取前 8 字节转成 long
            long val = 0;
            for (int i = 0; i < 8 && i < hash.length; i++) {
                val = (val << 8) | (hash[i] & 0xFF);
            }

            // 取低 28 位（即 7 个 hex 字符 = 28 bit）
            long lower28 = val & HEX_MAX;  // 0x0FFFFFFFL

            // 转成固定 7 位 hex（不足补 0）
            return String.format("%07x", lower28);

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public String getImeiInfo() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String uniqueCode = PhlMgr.getChildPhl().getUniqueCode();
        Log.i(TAG, "uniqueCode=" + uniqueCode);
        // An empty or "Default" unique code falls back to the phone IMEI. Without READ_PHONE_STATE
        // or a TelephonyManager the all-zero string is returned, whose last seven characters make
        // getStringDefaultDevice use its fallbacks.
        if (TextUtils.isEmpty(uniqueCode) || uniqueCode.equals("Default")) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "000000000000000";
            }
            if (null != telephonyManager) {
                // A device feature can supply a custom IMEI that skips the telephony calls.
                String imei = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_GET_CUSTOM_IMEI, "");
                if (!TextUtils.isEmpty(imei)) {
                    return imei;
                }
                // getImei(int) exists from API 26 and getDeviceId(int) from API 23, and older
                // releases use getDeviceId(); the value can be null, which the caller's catch
                // handles.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = telephonyManager.getImei(0);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imei = telephonyManager.getDeviceId(0);
                } else {
                    imei = telephonyManager.getDeviceId();
                }
                return imei;
            } else {
                return "000000000000000";
            }
        } else {
            String uniqueCode2 = to7HexLowCollision(uniqueCode);
            Log.i(TAG, "uniqueCode2=" + uniqueCode2);
            if (!TextUtils.isEmpty(uniqueCode2)) {
                return uniqueCode2;
            } else {
                return "";
            }
        }
    }

    private String getStringDefaultDevice() {
        String imeis = null;
        try {
            String imei = getImeiInfo();
            Log.i(TAG,"imei=" + imei);
            // Keeps the last seven characters, e.g. "864123456789012" gives "6789012". A null or
            // shorter value throws here and is caught, leaving imeis null so the fallbacks run.
            imeis = imei.subSequence(imei.length() - 7, imei.length()).toString();
        } catch (Exception e) {
            Log.e(TAG, "e--->" + e.getMessage());
        }
        // Fallback order: the last seven characters of ANDROID_ID, left-padded with zeros if
        // shorter, else the current Unix time in seconds as hex, trimmed or padded to seven
        // digits.
        if (TextUtils.isEmpty(imeis) || imeis.equals("0000000")) {
            String sn = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.i(TAG, "sn=" + sn);
            if (!TextUtils.isEmpty(sn)) {
                if (sn.length() >= 7) {
                    imeis = sn.subSequence(sn.length() - 7, sn.length()).toString();
                } else {
                    imeis = sn;
                    while (imeis.length() < 7) {
                        imeis = "0" + imeis;
                    }
                }
            } else {
                String c = Long.toHexString(System.currentTimeMillis() / 1000);
                if (c.length() >= 7) {
                    imeis = c.subSequence(c.length() - 7, c.length()).toString();
                } else {
                    while (c.length() < 7) {
                        c = "0" + c;
                    }
                    imeis = c;
                }
            }
        }
        // The "2" prefix gives eight characters, e.g. "26789012".
        return "2" + imeis;
    }

    public int getIntDefaultDevice() {
        try {
            // Eight hex digits with a leading 2 are at most 0x2FFFFFFF, which fits in a positive
            // int. Any non-hex character, for example in a custom IMEI, makes parsing fail, and -1
            // is returned.
            return (int) Long.parseLong(getStringDefaultDevice().toUpperCase(), 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * Returns the int value of a fixed hex constant with no device lookup, or -1 only if parsing
     * fails.
     */
    public static int getIntDefaultDeviceWithNoIMEI()
    {
        try {
            return (int) Long.parseLong("2aff8866".toUpperCase(), 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
