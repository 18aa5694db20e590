/*
 * Runs a background thread that checks video storage space every 5 seconds through the shared
 * StorageStrategyControl. When auto clean is on, it also deletes chat temp files until the folder
 * fits a size cap given in gigabytes. The static alreadyStart flag lets only one such thread start
 * per process, and the thread loops until interrupted.
 */
package com.mivibex.storage;

import android.content.Context;

import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.common.MCUPath;
import com.mivibex.service.MCUApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoPreviewControl
{
    private final int fileType = 15;
    private StorageStrategyControl storageControl;
    private MCUApplication mcu;
    private static boolean alreadyStart = false;//防止多次开启该线程

    public VideoPreviewControl(Context context)
    {
        this.mcu = (MCUApplication) context.getApplicationContext();
        this.storageControl = StorageStrategyControl.getInstance(context);
    }

    /**
     *
     * 开始检测剩余存储空间和聊天文件清理
     */
    public void detectStorageRemainThread()
    {
        if (alreadyStart)
        {
            return;
        }

        alreadyStart = true;
        final Runnable detectTask = new Runnable()
        {
            public void run()
            {
                try
                {
                    // Sleeps before each check, so the first check runs 5 seconds after start. An
                    // interrupt during the sleep ends the loop through the catch.
                    while (!Thread.interrupted())
                    {
                        Thread.sleep(5 * 1000);
                        // 进行存储策略判断
                        storageControl.StorageStrategy(MCUPath.MPU_PATH_VIDEO, fileType);
                        // 聊天文件夹大小
                        deleteChatFile();
                    }
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        };
        new Thread(detectTask).start();
    }

    /**
     * 聊天文件删除
     */
    private void deleteChatFile()
    {
        if (!mcu.getMcuShareDate().isAutoCleanFile())
        {
            return;
        }
        // Converts gigabytes to bytes in long arithmetic: 2 becomes 2 * 1024^3 = 2147483648, which
        // is beyond int range.
        long maxCapacity = mcu.getMcuShareDate().getMaxCapacity() * 1024L * 1024L * 1024L;
        File folder = new File(MCUPath.MCU_PATH_TEMP);
        List<File> fileList = getChatFiles(MCUPath.MCU_PATH_TEMP);
        int dirCount = 0;// 当前文件序号

        double len = 0;
        long totalLen = FileUtils.getFileLength(folder);


        // While the total exceeds the cap, deletes files in the order sortFile leaves them. Each
        // length is read before the delete and subtracted only on success. Running past the end of
        // the list throws and is caught, which breaks the loop: with 3 files still over the cap,
        // get(3) throws and the loop ends, and an empty list ends on the first pass.
        while (true)
        {
            if (totalLen > maxCapacity)
            {
                try
                {
                    len = fileList.get(dirCount).length();
                    if (fileList.get(dirCount).delete())
                    {
                        totalLen -= len;
                    }
                    dirCount++;
                } catch (Exception e)
                {
                    dirCount++;
                    if (dirCount >= fileList.size())
                    {
                        break;
                    }
                }
            } else
            {
                break;
            }
        }
    }

    private List<File> getChatFiles(String path)
    {
        ArrayList<File> fileList = new ArrayList<File>();
        FileUtils.addFiles(path, fileList);
        FileUtils.sortFile(fileList);
        return fileList;
    }

}
