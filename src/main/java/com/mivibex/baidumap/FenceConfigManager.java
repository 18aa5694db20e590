/*
 * Persists a single FenceConfigBean as JSON in one fixed file in the app's private files
 * directory, reads it back, or deletes it. Failures are logged and reported as false or null
 * rather than thrown. convertToGeoPoints copies stored coordinates into osmdroid points without
 * any datum conversion.
 */
package com.mivibex.baidumap;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class FenceConfigManager
{
    private static final String TAG = "FenceConfigManager";
    private static final String FILE_NAME = "lastFenceConfig.json";

    /**
     * 保存配置（覆盖模式）
     * */
    public static boolean saveConfig(Context context, FenceConfigBean bean)
    {
        if (bean == null)
            return false;
        
        String json = new Gson().toJson(bean);
        // MODE_PRIVATE truncates any earlier file, so only the last saved configuration survives.
        try (FileOutputStream fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE)) 
        {

            fos.write(json.getBytes(StandardCharsets.UTF_8));
            Log.d(TAG, "Config saved successfully. Size: " + json.length() + " bytes");
            return true;
        } catch (IOException e) 
        {
            Log.e(TAG, "Failed to save config", e);
            return false;
        }
    }

    /**
     * 加载配置
     * */
    public static FenceConfigBean loadConfig(Context context)
    {        
        // Checking existence first lets an absent file be logged as a normal case and return null
        // without an exception.
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) 
        {
            Log.d(TAG, "Config file does not exist.");
            return null;
        }

        StringBuilder sb = new StringBuilder();
        try (FileInputStream fis = context.openFileInput(FILE_NAME);
           InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
           BufferedReader reader = new BufferedReader(isr)) 
        {

            String line;
            // readLine strips line breaks before joining; Gson's output needs none, since newlines
            // inside strings are escaped.
            while ((line = reader.readLine()) != null) 
            {
                sb.append(line);
            }

            String jsonString = sb.toString();
            Gson gson = new Gson();
            // Gson returns null for an empty file; malformed JSON throws and is caught below,
            // which also gives null.
            return gson.fromJson(jsonString, FenceConfigBean.class);
        } catch (Exception e)
        {
            Log.e(TAG, "Failed to load config", e);
            return null;
        }
    }

    /**
     * 清除配置
     * */
    public static boolean clearConfig(Context context) 
    {
        Log.d(TAG, "clearConfig");
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (file.exists()) {
            return file.delete();
        }
        // False covers both a missing file and a failed delete.
        return false;
    }
    
    /**
	 * 把围栏坐标转换成坐标点
	 * */
    public static List<GeoPoint> convertToGeoPoints(List<FenceConfigBean.Coords> coords) {
        List<GeoPoint> geoPoints = new ArrayList<>();
        // Null or empty input yields an empty list, never null.
        if (coords != null && !coords.isEmpty()) {
            for (FenceConfigBean.Coords coord : coords) {
                geoPoints.add(new GeoPoint(coord.lat, coord.lng));
            }
        }
        return geoPoints;
    }
}
