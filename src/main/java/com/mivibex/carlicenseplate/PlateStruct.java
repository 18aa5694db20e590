/*
 * Decodes one 120-byte plate record and turns its text fields into a string. SetBuf reads, from
 * offset, 16 bytes of plate number, 8 of color, a confidence float, four int box edges, an int
 * type, 16 per-character floats and two angle floats, all little-endian through PubFun:
 * 16+8+4+16+4+64+4+4 = 120, which is totalsize. getplatenum decodes the two text fields as GB2312
 * on first use and caches them.
 */
package com.mivibex.carlicenseplate;

import java.io.UnsupportedEncodingException;

/**
 * 车牌结构体
 **/
public class PlateStruct {

    public static final int totalsize = 120;

    final int plate_num_len = 16;
    final int plate_color_len = 8;
    byte[] platenum = new byte[plate_num_len];
    int platetype;
    public float platerealty;
    float vertangle;
    float horzangle;
    public int plateleft;
    public int platetop;
    public int plateright;
    public int platebottom;
    byte[] platecolor = new byte[plate_color_len];
    public float[] letterealty = new float[plate_num_len]; //对应字符的真实度


    String carnum = null;//拼接起来的车牌号的字符串
    String color = null;//拼接起来颜色

    /**
     * Returns "number,color"; the cache is filled once and SetBuf does not reset it, so SetBuf
     * must run before the first call.
     */
    public String getplatenum() {
        if (carnum == null) {
            try {
                carnum = new String(platenum, "gb2312").trim();
                color = new String(platecolor, "gb2312").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return carnum + "," + color;
    }

    /**
     * The buffer needs at least offset + 120 bytes; the return value is always true.
     */
    public boolean SetBuf(byte[] buf, int offset) {
        int nums = 0;
        System.arraycopy(buf, offset + nums, platenum, 0, plate_num_len);
        nums += plate_num_len;
        System.arraycopy(buf, offset + nums, platecolor, 0, plate_color_len);
        nums += plate_color_len;
        platerealty = PubFun.byte2float(buf, offset + nums);
        nums += 4;
        byte buffer4[] = new byte[4];
        System.arraycopy(buf, offset + nums, buffer4, 0, 4);
        nums += 4;
        plateleft = PubFun.byteArraytoInt(buffer4);
        System.arraycopy(buf, offset + nums, buffer4, 0, 4);
        nums += 4;
        platetop = PubFun.byteArraytoInt(buffer4);
        System.arraycopy(buf, offset + nums, buffer4, 0, 4);
        nums += 4;
        plateright = PubFun.byteArraytoInt(buffer4);
        System.arraycopy(buf, offset + nums, buffer4, 0, 4);
        nums += 4;
        platebottom = PubFun.byteArraytoInt(buffer4);
        System.arraycopy(buf, offset + nums, buffer4, 0, 4);
        nums += 4;
        platetype = PubFun.byteArraytoInt(buffer4);

        for (int i = 0; i < plate_num_len; i++) {
            letterealty[i] = PubFun.byte2float(buf, offset + nums);
            nums += 4;
        }
        vertangle = PubFun.byte2float(buf, offset + nums);
        nums += 4;
        horzangle = PubFun.byte2float(buf, offset + nums);
        return true;
    }

    public byte[] getPlatenum(){
        return platenum;
    }
}
