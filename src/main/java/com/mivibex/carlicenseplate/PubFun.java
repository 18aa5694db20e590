/*
 * Converts between Java numbers and little-endian byte arrays, the byte order PlateStruct reads
 * its record fields in. Each writer puts the lowest byte first and each reader treats index 0 as
 * the lowest byte.
 */
package com.mivibex.carlicenseplate;

/**
 * public static函数类
 **/

public class PubFun {

    //把整型转化为byte并进行大小端的转换（4Byte）
    public static void IntToByte(int ivalue, byte[] bybuffer) {
        bybuffer[0] = (byte) (ivalue & 0xFF);
        bybuffer[1] = (byte) ((ivalue >> 8) & 0xFF);
        bybuffer[2] = (byte) ((ivalue >> 16) & 0xFF);
        bybuffer[3] = (byte) ((ivalue >> 24) & 0xFF);
    }

    //把整型转化为byte并进行大小端的转换（2Byte）
    public static void ShortToByte(int ivalue, byte[] bybuffer) {
        bybuffer[0] = (byte) (ivalue & 0xFF);
        bybuffer[1] = (byte) ((ivalue >> 8) & 0xFF);
    }

    //byte转化为整型(4byte长，且大小端字节顺序安排)
    public static int byteArraytoInt(byte[] buffer) {
        // Index 3 is shifted in first and ends up most significant, so {0x01, 0, 0, 0} gives 1 and
        // {0, 0, 0, 0x01} gives 16777216.
        int value = 0;
        for (int i = 3; i >= 0; i--) {
            value <<= 8;
            value |= buffer[i] & 0xFF;
        }
        return value;
    }

    //byte转化为整型(2byte长，且大小端字节顺序安排)
    public static short byteArraytoShort(byte[] buffer) {
        short value = 0;
        for (int i = 1; i >= 0; i--) {
            value <<= 8;
            value |= buffer[i] & 0xFF;
        }
        return value;
    }

    //把float类型转为字节数组（4Byte）(大小端字节顺序安排)
    public static byte[] float2byte(float f) {
        // Bits are first laid out high byte first, then reversed, so the result is little-endian
        // and byte2float(float2byte(f), 0) gives back f.
        int fbit = Float.floatToIntBits(f);
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) (fbit >> (24 - i * 8));
        }
        int len = b.length;
        byte[] newArr = new byte[len];
        System.arraycopy(b, 0, newArr, 0, len);
        for (int i = 0; i < len / 2; ++i) {
            byte temp = newArr[i];
            newArr[i] = newArr[len - i - 1];
            newArr[len - i - 1] = temp;
        }
        return newArr;
    }

    //byte数组转化为float类型（4Byte）
    public static float byte2float(byte[] bytes, int beginIndex) {
        // The four bytes are joined low byte first and the low 32 bits are reinterpreted as a
        // float.
        long a = bytes[beginIndex + 0] & 0xFF;
        a |= (bytes[beginIndex + 1] & 0xFF) << 8;
        a |= (bytes[beginIndex + 2] & 0xFF) << 16;
        a |= (bytes[beginIndex + 3] & 0xFF) << 24;
        return Float.intBitsToFloat((int) a);
    }
}
