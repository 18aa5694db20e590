/*
 * Queues remote file downloads and runs them one at a time through FileSync2, recording progress
 * in the download table and passing it to registered listeners. downloadFile and
 * downloadFileByList add entries to downloadQueue and call downloadFromQueue, which starts the
 * next entry only when no transfer is running and the user is logged in. The callback that
 * addFileTransferListener registers under type 105 updates the table, notifies listeners and,
 * after success or failure, starts the next queued file. startTimer polls through a main-looper
 * handler and, once network and login allow, loads unfinished rows from the table into the queue
 * and stops itself. The static isDownloading flag is shared by all these paths.
 */
package com.mivibex.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mivibex.adapter.BVCU_File_TransferInfos;
import com.mivibex.adapter.BVCU_File_TransferParam;
import com.mivibex.common.NetworkTools;
import com.mivibex.common.Utils;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.DownloadFileDBTools;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.view.FileRetrievalTreeListView.DownloadFileInfoEntity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FileDownloadUtil {
    private static final String TAG = "FileDownloadUtil";
    private final Context context;
    private final MCUApplication mcu;
    private final MCUDBHelper dbHelper;
    private final FileSync2 fileSync2;
    private static FileDownloadUtil fileDownloadUtil;

    /**
     * True while a transfer is running; downloadFromQueue checks it to start only one transfer at
     * a time.
     */
    public static boolean isDownloading = false;

    private Timer timer;
    private static final int QUERY_FILE_TO_DOWNLOAD = 1;
    /**
     * First-in, first-out queue of pending downloads, guarded by synchronizing on the list itself.
     */
    private final LinkedList<DownloadFileInfoEntity> downloadQueue = new LinkedList<>();

    private final List<OnFileDownloadHandler> listeners = new ArrayList<>();

    /**
     * Timer ticks arrive here on the main thread, which is where the Toast calls in
     * downloadFromQueue need to run.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != QUERY_FILE_TO_DOWNLOAD) return;
            // While offline or logged out the handler returns without stopping the timer, so the
            // next tick three seconds later tries again.
            if (!NetworkTools.isNetworkAvailable(context))return;//当前是否有网
            if (!mcu.getMcuShareDate().isLogin()) return;//当前是否已经登录
            DownloadFileDBTools fileDBTools = new DownloadFileDBTools(dbHelper);
            ArrayList<DownloadFileInfoEntity> list = new ArrayList<>();
            fileDBTools.selectUnFinishedFromDownloadFileTable(list,null);
            fileDBTools.close();
            downloadFileByList(list);
            // The timer stops after the first tick that gets this far, even when no rows were
            // found, so unfinished rows saved later are only picked up after startTimer runs
            // again.
            stopTimer();
        }
    };

    private FileDownloadUtil(Context context) {
        this.context = context;
        this.mcu = (MCUApplication)context.getApplicationContext();
        dbHelper = new MCUDBHelper(context);
        fileSync2 = FileSync2.getInstance(context);
    }

    /**
     * Double-checked creation under the class lock; the first caller's context is the one kept.
     */
    public static FileDownloadUtil getInstance(Context context){
        if (fileDownloadUtil==null){
            synchronized (FileDownloadUtil.class){
                if (fileDownloadUtil==null){
                    fileDownloadUtil = new FileDownloadUtil(context);
                }
            }
        }
        return fileDownloadUtil;
    }

    public void downloadFile(DownloadFileInfoEntity fileEntity){
        addToDownloadQueue(fileEntity);
        downloadFromQueue();
    }


    public void downloadFileByList(List<DownloadFileInfoEntity> list){
        if (list == null || list.size() == 0)return;
        for (DownloadFileInfoEntity downloadFileEntity : list) {
            addToDownloadQueue(downloadFileEntity);
        }
        downloadFromQueue();
    }

    /**
     * 根据所给集合，找到下次下载文件
     * @return 结果
     */
    private int downloadFromQueue(){
        if (isDownloading) return 0;
        if (!mcu.getMcuShareDate().isLogin()) return 0;
        int result = 0;
        synchronized (downloadQueue){
            DownloadFileInfoEntity downloadFile = downloadQueue.poll();
            while (downloadFile != null && TextUtils.isEmpty(downloadFile.szSourceID)) downloadFile = downloadQueue.poll();
            if (downloadFile!=null && !TextUtils.isEmpty(downloadFile.szSourceID)) {
                //文件下载参数
                Log.d(TAG, "nruPath: "+downloadFile.szFilePath +" \n localPath: "+downloadFile.localStoragePath +"\n SourceID: "+downloadFile.szSourceID);
                BVCU_File_TransferParam transferParam = new BVCU_File_TransferParam();
                transferParam.bUpload=0;//下载
                transferParam.pRemoteFilePathName = downloadFile.szFilePath;
                transferParam.pLocalFilePathName = downloadFile.localStoragePath;//存放目录
                transferParam.szTargetID = downloadFile.szSourceID;

                // A negative result means the transfer did not start; any other value is treated
                // as the transfer token, although isDownloading below is set only for values above
                // zero.
                result = fileSync2.startFileTransfer(transferParam);
                // On failure the row is marked -1, listeners receive the error code as the token,
                // and the recursive call tries the next entry, re-entering the queue lock because
                // Java monitors are reentrant.
                if (result < 0) {
                    //启动传输失败
                    DownloadFileDBTools fileDBTools = new DownloadFileDBTools(dbHelper);
                    String name = Utils.getFileName(downloadFile.szFilePath);
                    fileDBTools.updateDownloadStatus(name,-1);
                    fileDBTools.close();
                    Toast.makeText(context, name + "下载失败！", Toast.LENGTH_SHORT).show();
                    callListener(name,0,-1,result);
                    isDownloading = false;
                    downloadFromQueue();
                } else {
                    // Ties this token to the type-105 callback registered in
                    // addFileTransferListener, which is what reports its progress.
                    fileSync2.addToken(result,105);
                }
            }
        }
        if (result>0)isDownloading = true;

        Log.d(TAG, "startFileTransfer result " + result);
        return result;
    }

    //add方法
    private boolean addToDownloadQueue(DownloadFileInfoEntity downloadFileInfoEntity){
        synchronized (downloadQueue){
            return downloadQueue.add(downloadFileInfoEntity);
        }
    }

    /**
     * The same listener object is accepted only once; duplicates are found by identity, not
     * equals().
     */
    public boolean addFileDownloadListener(OnFileDownloadHandler listener){
        if (listener==null) return false;
        synchronized (listeners){
            for (int i = 0; i < listeners.size(); i++) {
                if (listener == listeners.get(i)){
                    return false;
                }
            }
            return listeners.add(listener);
        }
    }

    public boolean removeFileDownloadListener(OnFileDownloadHandler listener){
        if (listener == null) return false;
        synchronized (listeners){
            return listeners.remove(listener);
        }
    }

    /**
     * 添加相应 Token 的下载回调
     */
    public void addFileTransferListener() {
        fileSync2.addFileTransferListener(105, new FileSync2.OnFileTransferListener() {
            @Override
            public void onFileTransfer(int status, int percent, String szFilePathName, BVCU_File_TransferInfos transferInfos) {
                if (transferInfos==null)return;
                // Uploads share the transfer callback mechanism and are ignored here.
                if (transferInfos.info.stParam.bUpload==1)return;
                int token = transferInfos.token;
                DownloadFileDBTools fileDBTools = new DownloadFileDBTools(dbHelper);
                // The status 1 means in progress, 0 means finished and any other value means
                // failure. The database and listener status follow: 2 downloading, 3 done, -1
                // failed.
                switch (status) {
                    case FileSync2.TRANSFER_ING:
                        Log.d(TAG, "传输中···进度 = " + percent + "  name= "+ szFilePathName + "  token= "+token);

                        // Progress of zero is not written, so a row keeps its previous status
                        // until the first non-zero percentage arrives.
                        if (percent>0){
                            fileDBTools.updateDownloadStatus(szFilePathName,2);
                            fileDBTools.updateDownloadPercent(szFilePathName,percent);
                            callListener(szFilePathName,percent,2,token);
                        }
                        isDownloading = true;
                        break;
                    case FileSync2.TRANSFER_SUCCESS:
                        Log.d(TAG, "传输成功···进度= " + percent + "  name= "+ szFilePathName + "  token= "+token);

                        fileDBTools.updateDownloadStatus(szFilePathName,3);
                        fileDBTools.updateDownloadPercent(szFilePathName,100);
                        callListener(szFilePathName,100,3,token);
                        isDownloading = false;
                        downloadFromQueue();
                        break;
                    default:
                        Log.d(TAG, "传输失败···进度= " + percent + "  name= "+ szFilePathName + "  token= "+token);

                        fileDBTools.updateDownloadStatus(szFilePathName,-1);
                        Toast.makeText(context, szFilePathName + "下载失败！", Toast.LENGTH_SHORT).show();
                        callListener(szFilePathName,percent,-1,token);
                        isDownloading = false;
                        downloadFromQueue();
                        break;
                }
                fileDBTools.close();
            }
        });
    }

    private void callListener(String name,int percent,int status,int token){
        //回调用户的下载接口
        synchronized (listeners){
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onDownloadProgress(name,percent,status,token);
            }
        }
    }

    public interface OnFileDownloadHandler{
        //下载回调
        void onDownloadProgress(String name, int percent, int status, int token);
    }

    /**
     * Does nothing when external storage is not writable; otherwise a single timer posts the first
     * query after 2 seconds and then every 3 seconds.
     */
    public void startTimer(){
        if (!StorageMgr.getInst().ismExternalStorageWriteable()) return;
        if (timer==null){
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(QUERY_FILE_TO_DOWNLOAD);
                }
            }, 2 * 1000,3 * 1000);
        }
    }

    /**
     * Pending query messages are removed as well, so a tick already posted does not run after the
     * timer is cancelled.
     */
    private void stopTimer(){
        handler.removeMessages(QUERY_FILE_TO_DOWNLOAD);
        if (timer!=null){
            timer.cancel();
            timer = null;
        }
    }
}
