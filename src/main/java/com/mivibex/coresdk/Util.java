package com.mivibex.coresdk;

import java.lang.reflect.Method;

/**
 * Small helpers used next to the native core.
 */
public class Util {

    /**
     * Reads a system property through android.os.SystemProperties, which the SDK does not export.
     * Returns def when the property is unset or cannot be read.
     */
    public static String getSystemPropertiesString(String key, String def) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, def);
            return value == null ? def : value;
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Lower-case hex, two digits per byte: {0x0a, (byte) 0xff} gives "0aff".
     */
    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * V4L2 four-character code: the first character in the low byte.
     */
    public static int fourcc(char a, char b, char c, char d) {
        return (a & 0xff) | ((b & 0xff) << 8) | ((c & 0xff) << 16) | ((d & 0xff) << 24);
    }
}
