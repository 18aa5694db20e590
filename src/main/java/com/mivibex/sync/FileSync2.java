/*
 * Tracks running file transfers and routes their events to listeners chosen per transfer.
 * startFileTransfer builds a FileTransfer2Helper, opens the transfer and keeps the helper in a
 * list while its token is positive; the caller then links that token to a listener type with
 * addToken. Event batches, single stops and stop-all requests are all posted to one Handler, so
 * the helper list is walked on that handler's thread. For each batch the handler first notifies
 * the upgrade listener and the listener for the token's type, then drops helpers whose transfer
 * ended or failed and stores the latest info on the rest.
 */
package com.mivibex.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mivibex.adapter.BVCU_File_TransferInfos;
import com.mivibex.adapter.BVCU_File_TransferParam;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.conf.IMControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileSync2 {
    private final String TAG = "FileSync2";
    public static final int TRANSFER_SUCCESS = 0;
    public static final int TRANSFER_ING = 1;
    public static final int TRANSFER_FAIL = -1;
    public static final int DOWNLOAD = 0;
    public static final int UPLOAD = 1;
    // 传输完成之后的回调监听
    public static final int CHAT_FILE_LISTENER = 101;
    /**
     * Listener type ids count up from CHAT_FILE_LISTENER, so MSG, SYNC, HISTORY and RETRIEVAL are
     * 102, 103, 104 and 105.
     */
    public static final int MSG_FILE_LISTENER = CHAT_FILE_LISTENER + 1;
    public static final int SYNC_FILE_LISTENER = MSG_FILE_LISTENER + 1;
    public static final int HISTORY_FILE_LISTENER = SYNC_FILE_LISTENER + 1;
    public static final int RETRIEVAL_FILE_LISTENER = HISTORY_FILE_LISTENER + 1;
    private static final int STOP_TRANSFER = 9;
    private static final int STOP_ALL_TRANSFER = 10;
    private static final int TRANSFER_LISTENER = 11;

    private static FileSync2 fileSync2;
    private final List<FileTransfer2Helper> helpers;
    private final Map<Integer, OnFileTransferListener> listeners;
    private final Map<Integer, Integer> tokenMap;
    private Context context;
    private UpgradeFileTransferListener upgradeFileTransferListener;
    /**
     * Next token returned for a failed upload. It counts down from -10, so each failure gets its
     * own negative value (-10, then -11, and so on), which can never match a started transfer
     * because those are only kept when above zero.
     */
    private int failToken = -10;

    private FileSync2(Context context) {
        helpers = new ArrayList<>();
        listeners = new HashMap<>();
        tokenMap = new HashMap<>();
        this.context = context;
    }

    /**
     * Only posts the batch to the handler, so all listener calls and list updates happen on the
     * handler's thread, not the caller's.
     */
    public void OnFileTransfer(BVCU_File_TransferInfos[] infos) {
        BVHandlerUtils.sendMessage(handler, TRANSFER_LISTENER, infos);
    }

    /**
     * Lazily creates the single instance under a class lock. Only the context from the first call
     * is kept, and later contexts are ignored.
     */
    public static FileSync2 getInstance(Context context) {
        if (fileSync2 == null) {
            synchronized (FileSync2.class) {
                if (fileSync2 == null)
                    fileSync2 = new FileSync2(context);
            }
        }
        return fileSync2;
    }

    /**
     * 开始文件传输
     *
     * @param param 文件传输参数
     * @return 文件传输token，成功 > 0
     */
    public int startFileTransfer(BVCU_File_TransferParam param) {
        FileTransfer2Helper helper = new FileTransfer2Helper(context, param);
        int startFileTransfer = helper.startFileTransfer();
        Log.i(TAG, "startFileTransfer token = " + startFileTransfer);
        // Only a positive token keeps the helper, and with it any later events for that transfer.
        // Zero or a negative value means the transfer is not tracked.
        if (startFileTransfer > 0) {
            boolean result = addFileTransfer2Helper(helper);
            Log.i(TAG, "add to transfer list result = " + result);
        } else {
            Log.e(TAG, "FileSync2 startFileTransfer fail");
            // Upload failures are reported through the conference handler and get a fresh negative
            // token from failToken. Download failures return the helper's own result unchanged,
            // such as -1 or -2 from the local path checks.
            if (IMControl.getConfMsgHandler() != null && param.bUpload == UPLOAD) {
                startFileTransfer = failToken--;
                IMControl.getConfMsgHandler().OnUploadFileResponse(startFileTransfer, -65536, param.pRemoteFilePathName, param.szTargetID, "");
            }
        }
        Log.i(TAG, "startFileTransfer update token = " + startFileTransfer);
        return startFileTransfer;
    }

    /**
     * Maps token to listener type to listener. An unknown token, type 0 or a type with no
     * registered listener makes this a no-op.
     */
    private void callListener(int token, int success, int per, String fileName, BVCU_File_TransferInfos file_transferinfos) {
        Integer listenerType = tokenMap.get(token);
        if (listenerType == null) {
            return;
        }
        if (listenerType != 0 && listeners.get(listenerType) != null) {
            listeners.get(listenerType).onFileTransfer(success, per, fileName, file_transferinfos);
        }
    }

    /**
     * A null listener is refused. The return is true only when a listener was already registered
     * for this type and got replaced; a first registration returns false.
     */
    public boolean addFileTransferListener(int listenerType, OnFileTransferListener listener) {
        if (listener == null) {
            return false;
        }

        synchronized (listeners) {
            if (listeners.put(listenerType, listener) != null) {
                return true;
            }
            return false;
        }
    }

    public boolean removeFileTransferListener(int listenerType) {
        synchronized (listeners) {
            Object listener = listeners.remove(listenerType);
            return listener != null;
        }
    }

    /**
     * Must be called with the token from startFileTransfer before events arrive. Without it
     * callListener finds no type and the type listener is never told, though the helper list is
     * still updated.
     */
    public void addToken(int token, int listenerType) {
        tokenMap.put(token, listenerType);
    }

    public void removeToken(int token) {
        tokenMap.remove(token);
    }

    // 停止传输
    public void stopTransfer(String filePath) {
        // The path is matched against each helper's local file path, and every match is stopped.
        // Helpers stay in the list until an end or failure event removes them.
        BVHandlerUtils.sendMessage(handler, STOP_TRANSFER, filePath);
    }

    /**
     * Stops every tracked helper and clears the upgrade listener. The helpers themselves are only
     * removed when their end or failure events arrive.
     */
    public void clearCache() {
        handler.sendEmptyMessage(STOP_ALL_TRANSFER);
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FileTransfer2Helper helper;
            switch (msg.what) {
                case STOP_ALL_TRANSFER:
                    synchronized (helpers) {
                        Iterator<FileTransfer2Helper> iterator = helpers.iterator();
                        while (iterator.hasNext()) {
                            iterator.next().stopTransfer();
                        }
                    }
                    if (upgradeFileTransferListener != null) {
                        synchronized (upgradeFileTransferListener) {
                            upgradeFileTransferListener = null;
                        }
                    }
                    break;
                case STOP_TRANSFER:
                    String filePath = (String) msg.obj;
                    if (filePath != null) {
                        synchronized (helpers) {
                            for (FileTransfer2Helper helper2 : helpers) {
                                String localFilePathName = helper2.getTransfer2Entity().getTransferParam().pLocalFilePathName;
                                if (localFilePathName.equals(filePath)) {
                                    helper2.stopTransfer();
                                }
                            }
                        }
                    }
                    break;
                case TRANSFER_LISTENER:
                    BVCU_File_TransferInfos[] infos = (BVCU_File_TransferInfos[]) msg.obj;
                    for (BVCU_File_TransferInfos info : infos) {
                        if (upgradeFileTransferListener != null) {
                            upgradeFileTransferListener.onTransferInfo(info);
                        }
                        helper = FileSync2.getInstance(context).findFileHelperByToken(info.token);
                        if (helper != null) {
                            // 将文件名传入监听
                            String[] split = helper.getTransfer2Entity().getTransferParam().pLocalFilePathName.split("/");
                            String fileName = split[split.length - 1];
                            // event 3：传输结束
                            if (info.event == 3 && info.result >= 0) {
                                callListener(info.token, TRANSFER_SUCCESS, 100, fileName, info);
                                removeToken(info.token);   //成功的传输任务移除token
                            } else if (info.result < 0) {
                                // 传输失败
                                callListener(info.token, TRANSFER_FAIL, TRANSFER_FAIL, fileName, info);
                                removeToken(info.token);   //失败的传输任务移除token
                            } else if (info.info != null) {
                                // 传递进度
                                int per = (int) (((float) info.info.iTransferBytes * 100) / info.info.iTotalBytes);
                                callListener(info.token, TRANSFER_ING, per, fileName, info);
                            }
                        }
                    }
                    // This runs as a second pass after all listeners are called, so the first pass
                    // could still find every helper by token. A finished or failed transfer leaves
                    // the list, and a running one keeps its latest progress info.
                    synchronized (helpers) {
                        for (BVCU_File_TransferInfos info : infos) {
                            FileTransfer2Helper helper2 = findFileHelperByToken(info.token);
                            if (helper2 != null) {
                                if (info.result < 0 || info.event == 3) {
                                    // 本次传输结束，移除对应的 helper
                                    helpers.remove(helper2);
                                } else {
                                    if (info.info != null) {
                                        // 更新本次传输的数据
                                        helper2.getTransfer2Entity().setTransferInfos(info);
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Linear search that returns the first helper whose token matches, or null.
     */
    public FileTransfer2Helper findFileHelperByToken(int token) {
        synchronized (helpers) {
            for (FileTransfer2Helper helper : helpers) {
                if (token == helper.getTransfer2Entity().getToken()) {
                    return helper;
                }
            }
            return null;
        }
    }

    /**
     * Refuses a null helper, one without an entity, or a negative token. Token 0 passes here,
     * though startFileTransfer only adds helpers with positive tokens.
     */
    public boolean addFileTransfer2Helper(FileTransfer2Helper helper) {
        if (helper == null) return false;
        // 首次需要判断 token 值是否是有效值
        if (helper.getTransfer2Entity() == null || helper.getTransfer2Entity().getToken() < 0) {
            return false;
        }
        synchronized (helpers) {
            return helpers.add(helper);
        }
    }

    public interface OnFileTransferListener {
        /**
         * 传输成功或失败的监听回调
         *
         * @param status {@link #TRANSFER_SUCCESS #TRANSFER_FAIL}
         * @param per    百分比
         */
        void onFileTransfer(int status, int per, String fileName, BVCU_File_TransferInfos file_transferinfos);
    }

    /**
     * 设置升级文件传输监听，接收每条传输信息
     *
     * @param upgradeFileTransferListener UpgradeFileTransferListener
     */
    public void setUpgradeFileTransferListener(UpgradeFileTransferListener upgradeFileTransferListener) {
        // Replaced as given, with null allowed. clearCache also resets it to null.
        this.upgradeFileTransferListener = upgradeFileTransferListener;
    }
}
