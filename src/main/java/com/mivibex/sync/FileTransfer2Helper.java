/*
 * Wraps a single transfer. The constructor stores its parameters, startFileTransfer makes sure the
 * local file's folder exists and then opens the transfer through the application's connection,
 * saving the returned token. stopTransfer closes that token. The context's application object must
 * be an MCUApplication, because the constructor casts it.
 */
package com.mivibex.sync;

import android.content.Context;
import android.util.Log;

import com.mivibex.adapter.BVCU_File_TransferParam;
import com.mivibex.service.MCUApplication;

import java.io.File;

/**
 * 使用方法： <br />
 * <br /> 上传文件方法
 * 使用 startFileTransfer()
 * <br /> 下载文件方法
 * 使用 startFileTransfer()
 * <br /> 停止文件传输方法
 * 使用 stopTransfer()
 */
public class FileTransfer2Helper {
    private final String TAG = getClass().getSimpleName();
    private MCUApplication mcu;
    private Context context;
    private FileTransfer2Entity transfer2Entity;
    private boolean stopped;    //传输停止标志

    public FileTransfer2Helper(Context context, BVCU_File_TransferParam transferParam) {
        transfer2Entity = new FileTransfer2Entity();
        this.context = context;
        this.mcu = (MCUApplication) context.getApplicationContext();
        this.transfer2Entity.setTransferParam(transferParam);
        stopped = false;
    }

    public int startFileTransfer() {
        String localFilePathName = transfer2Entity.getTransferParam().pLocalFilePathName;
        Log.i(TAG, "startFileTransfer localPath = " + localFilePathName);
        File file = new File(localFilePathName);
        // 检查文件夹路径是否有效
        File parentFile = file.getParentFile();
        // A bare name such as "a.mp4" has no parent folder, so the result is -1 and nothing is
        // opened.
        if (parentFile == null) {
            Log.e(TAG, "startFileTransfer but getParentFile is null...");
            return -1;
        } else {
            if (!parentFile.exists()) {
                boolean mkdirs = parentFile.mkdirs();
                // The result is -2 when the missing folder cannot be created.
                if (!mkdirs) {
                    Log.e(TAG, "startFileTransfer but getParentFile not exists...");
                    return -2;
                }
            }
        }
        int token = mcu.getConnection().openFileTransfer(transfer2Entity.getTransferParam().bUpload,
                transfer2Entity.getTransferParam().pRemoteFilePathName,
                transfer2Entity.getTransferParam().pLocalFilePathName,
                transfer2Entity.getTransferParam().szTargetID);
        // The token is saved even when the connection reports failure, so stopTransfer's
        // negative-token check can skip the close.
        transfer2Entity.setToken(token);
        Log.i(TAG, "startFileTransfer openFileTransfer token = " + token);
        stopped = false;
        return token;
    }

    public int stopTransfer() {
        // A negative token returns -1 without marking stopped or closing anything. Otherwise the
        // result is whatever closeFileTransfer returns.
        if (transfer2Entity.getToken() < 0) {
            return -1;
        }
        stopped = true;
        return mcu.getConnection().closeFileTransfer(transfer2Entity.getToken());
    }

    public boolean isStopped() {
        return stopped;
    }

    public FileTransfer2Entity getTransfer2Entity() {
        return transfer2Entity;
    }
}
