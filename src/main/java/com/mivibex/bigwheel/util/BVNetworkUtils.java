/*
 * Tracks upload progress per URL to derive transfer speed in bytes per second. Three maps keyed by
 * URL hold the time of the last sample, the cumulative byte count at that sample and the last
 * computed speed. addData seeds them, calculateUploadSpeed advances them, the getters read the
 * speed and removeData drops all three entries.
 */
package com.mivibex.bigwheel.util;

import android.text.TextUtils;
import android.util.Log;

import com.mivibex.bigwheel.file.FileUtils;

import java.util.HashMap;

public class BVNetworkUtils {
    private final String TAG = getClass().getSimpleName();
    private final boolean debug = false;
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance.
     */
    private volatile static BVNetworkUtils mBVNetworkUtils;
    private final HashMap<String,Long> mLastTimeHashMap;
    private final HashMap<String,Integer> mLastTransferBytesHashMap;

    public BVNetworkUtils() {
        mLastTimeHashMap = new HashMap<>();
        mLastTransferBytesHashMap = new HashMap<>();
    }

    public static BVNetworkUtils getInstance(){
        if (mBVNetworkUtils == null){
            synchronized (BVNetworkUtils.class){
                if (mBVNetworkUtils == null){
                    mBVNetworkUtils = new BVNetworkUtils();
                }
            }
        }
        return mBVNetworkUtils;
    }

    private final HashMap<String,Long> uploadSpeedHashMap = new HashMap<>();

    /**
     * Returns bytes per second since the previous call for this url and stores it as the latest
     * speed. Example: 50000 more bytes after 500 ms gives 50000 * 1000 / 500 = 100000.
     * The division is integer and is applied after scaling, so it truncates only the final result.
     */
    public long calculateUploadSpeed(String url, int bytesWritten) {
        if (TextUtils.isEmpty(url)){
            return 0;
        }
        Long lastTime = mLastTimeHashMap.get(url);
        long currentTime = System.currentTimeMillis();
        long uploadSpeed = 0;
        // With no stored time, as on a first call without addData, the call only records a
        // baseline and returns 0.
        if (lastTime != null){
            try {
                // A zero gap throws ArithmeticException, which is caught below and leaves the
                // speed at 0.
                long elapsedMillis = currentTime - lastTime;
                Integer lastTransferBytes = mLastTransferBytesHashMap.get(url);
                if (lastTransferBytes !=null){
                    // bytesWritten is cumulative, so the delta is this sample's growth.
                    // Multiplying by 1000L widens the product to long, and a byte count lower than
                    // the stored one gives a negative speed.
                    uploadSpeed = ((bytesWritten - lastTransferBytes) * 1000L) / elapsedMillis;
                }
            } catch (Exception e) {
                Log.e(TAG, "calculateUploadSpeed error = ", e);
            }

        }
        // The baseline moves to this sample even when the division failed, so the next call
        // measures only the new interval.
        mLastTimeHashMap.put(url,currentTime);
        mLastTransferBytesHashMap.put(url,bytesWritten);
        uploadSpeedHashMap.put(url,uploadSpeed);
        return uploadSpeed;
    }

    public Long getUploadSpeed(String url){
       return uploadSpeedHashMap.get(url);
    }

    /**
     * With no stored speed this returns an empty string, so the result can be appended straight to
     * a label.
     */
    public String getUploadSpeedStr(String url){
        Long size = uploadSpeedHashMap.get(url);
        if (size != null){
            return " - "+ FileUtils.getPrintSize2(size)+"/S";
        }
        return "";
    }

    /**
     * Seeds a zero-byte baseline at the current time, so the first calculateUploadSpeed call
     * already reports a speed: 20000 bytes 200 ms later gives 100000.
     */
    public void addData(String url){
        mLastTimeHashMap.put(url,System.currentTimeMillis());
        mLastTransferBytesHashMap.put(url,0);
        uploadSpeedHashMap.put(url,0L);
    }

    public void removeData(String url){
        mLastTimeHashMap.remove(url);
        mLastTransferBytesHashMap.remove(url);
        uploadSpeedHashMap.remove(url);
    }
}
