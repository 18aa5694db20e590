/*
 * Storage file-type codes held as int constants. Each specific type sets a single distinct bit, so
 * types can be combined with bitwise OR. ALL is zero: a mask with no bits set is what stands for
 * every type here.
 */
package com.mivibex.bigwheel.entity;

public class StorageFileType {

    /*
     *  文件类型: 录像文件。
     */
    public static final int BVCU_STORAGE_FILE_TYPE_RECORD = (0x01)	;
    /*
     *  文件类型: 图片文件。
     */
    public static final int BVCU_STORAGE_FILE_TYPE_CAPTURE = (0x02) ;
    /*
     *  文件类型: 定位文件。
     */
    public static final int BVCU_STORAGE_FILE_TYPE_GPS  =(0x04) ;
    /*
     *  文件类型: 语音文件。
     */
    public static final int BVCU_STORAGE_FILE_TYPE_AUDIO =(0x08) ;
    /*
     *  文件类型: 日志文件。
     */
    public static final int BVCU_STORAGE_FILE_TYPE_LOG =(0x10) ;
    /*
     *  文件类型: 升级固件。
     */
    public static final int BVCU_STORAGE_FILE_TYPE_FIRMWARE =(0x100) ;

    /*
     *  文件类型: 以上所有类型。
     */
    public static final int BVCU_STORAGE_FILE_TYPE_ALL =(0) ;
}
