/*
 * Pushes a file, chosen by content Uri, to a LAN device over a TCP connection and reports the
 * outcome through OnUpgradeListener. run reads the file size, tries to connect up to three times,
 * registers upgradeProcess with the connection's process manager, and sends an 8-byte upgrade
 * command. It then reads length-prefixed frames and hands each one to parseUpDownLoadCmd. The
 * resulting upgrade messages reach upgradeProcess, which starts a separate sender thread on READY
 * and ends the run on BUSY or OK. releaseResources is the shared teardown, and the listening flag
 * it clears decides whether later I/O errors still count as failures.
 */
package com.mivibex.lsct;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import com.mivibex.adapter.LSCT_Command;
import com.mivibex.adapter.LSCT_MajorMethod;
import com.mivibex.adapter.LSCT_Update;
import com.mivibex.adapter.LSCT_Update_Result;
import com.mivibex.bean.JNIMessage;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.Utils;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Objects;

/**
 * 局域网升级线程
 * <p>
 *     该线程用于处理设备升级过程
 * </p>
 */
public class LanUpgradeThread extends Thread {
    private final static String TAG = "LanUpgradeThread";
    /**
     * Chunk size for startSendFile, so each socket write carries at most 5000 bytes.
     */
    private final static int MAX_READ_LEN = 5000;//数据长度

    private final Context context;//上下文
    private final MCUApplication mcu;//设备连接管理器
    private final Uri fileUri;//要升级的文件路径
    private final String dstMac;//目标设备Mac
    private final InetAddress address;//设备的IP地址
    private final LanUpgradeThread.OnUpgradeListener listener;//监听回调方法

    private Socket socket;//连接对象
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    /**
     * Set true by listenForMessages and cleared by releaseResources. The read loop stops once it
     * is false, and both catch blocks report failure only while it is still true.
     */
    private volatile boolean listening;//监听标记
    /**
     * Non-null while the sender thread runs. It keeps a repeated READY message from starting a
     * second sender, and startSendFile resets it when it finishes.
     */
    private Thread sendFileThread;
    /**
     * Checked only before and between frame reads. It does not close the socket, so a read that is
     * already waiting keeps waiting for data or a close.
     */
    private volatile boolean exit = false;
    private long lastPrintProgressTime = 0;//上次打印进度时间，用于控制进度打印频率
    private long fileSize;//文件大小

    public LanUpgradeThread(Context context, Uri fileUri, String dstMac, InetAddress address, LanUpgradeThread.OnUpgradeListener listener) {
        this.context = context;
        // Assumes the application object is an MCUApplication; any other type throws
        // ClassCastException here.
        this.mcu = (MCUApplication) context.getApplicationContext();
        this.fileUri = fileUri;
        this.dstMac = dstMac;
        this.address = address;
        this.listener = listener;
    }

    /**
     * 退出升级线程
     */
    public void exit() {
        Log.e(TAG, "\u9000\u51fa\u5347\u7ea7\u7ebf\u7a0b");
        exit = true;
    }

    @Override
    public void run() {
        // A provider that reports no size yields 0, which ends the upgrade before any connection
        // is made.
        fileSize = getFileSize(fileUri);//实时读取地址以获取文件大小
        if (fileSize <= 0) {
            Log.e(TAG, "\u83b7\u53d6\u6587\u4ef6\u5927\u5c0f\u5931\u8d25");
            callUpgradeFailed();
            return;
        }

        // At most three connection attempts with one second between them. createSocketConnect
        // swallows its own errors and leaves socket null, so this catch only sees an interrupted
        // sleep.
        for (int i = 0; i < 3; i++) {
            try {
                createSocketConnect();

                if (socket == null) {
                    sleep(1000);
                } else {
                    break;
                }
            } catch (Exception e) {
                callUpgradeFailed();
                return;
            }
        }
        if (socket == null) {
            callUpgradeFailed();
            return;
        }

        // Registered before the command is sent, so that reports produced by the device's answers
        // can reach upgradeProcess.
        mcu.getConnection().getProcessManager().addProcess(upgradeProcess);

        //发送升级命令
        try {
            LSCT_Update mUpdate;
            LSCT_Command command;
            mUpdate = new LSCT_Update();
            // Narrowed to int, so a size above 2147483647 wraps around.
            mUpdate.iFileLength = (int) fileSize;
            command = new LSCT_Command();
            command.destMac = LanCfgTool.macTransition(dstMac);
            command.srcMac = "01:01:02:00:00:00";
            command.iMethod = LSCT_MajorMethod.LSCT_METHOD_CONTROL;
            command.iSubMethod = 285;
            command.object = mUpdate;
            command.iTargetIndex = 0;
            // The packed command must be exactly 8 bytes. A null or different-length result aborts
            // before anything is written.
            int sendLen = 8;
            byte[] data = mcu.getConnection().packageCmdData0(command);
            if (data != null && data.length == sendLen) {//命令数据长度必须为8
                outputStream.write(data);//向服务端发送数据
            } else {
                callUpgradeFailed();
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "\u53d1\u9001\u5347\u7ea7\u547d\u4ee4\u5931\u8d25: " + e);
            callUpgradeFailed();
            return;
        }

        listenForMessages();//监听升级消息

        // Teardown for the normal end of the loop. It can run after a callback has already
        // released, but the fields are nulled, so the second call skips the closes.
        releaseResources();
        Log.d(TAG, "\u5347\u7ea7\u7ebf\u7a0b\u6267\u884c\u7ed3\u675f");
    }

    private void createSocketConnect() {
        try {
            // Fixed port 9922. On failure releaseResources also clears listening and calls
            // removeProcess, even though nothing has been registered yet.
            socket = new Socket(address, 9922);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (Exception e) {
            releaseResources();
        }
    }

    /**
     * 监听升级消息
     */
    private void listenForMessages() {
        listening = true;

        if (exit) return;

        try {
            while (listening && !exit) {
                int bytesRead = 0;
                int recvlen = 0;
                int length;
                // Each frame is an 8-byte header, with the payload length as an int at offset 4,
                // followed by that many payload bytes. The header and payload are joined into one
                // array before parsing.
                byte[] buffer = new byte[8];
                byte[] data = null;
                //接受数据
                bytesRead = inputStream.read(buffer);
                if (bytesRead == -1) {
                    // The device closed the connection. A report parsed just before reaches
                    // upgradeProcess on the SDK's own thread, so it gets a second to clear
                    // listening before the close counts as a failure.
                    sleep(1000);
                    throw new Exception("end of stream");
                }
                if (bytesRead != -1) {
                    Log.d(TAG, "bytesRead " + bytesRead);
                    if (bytesRead < 8) {
                        // A short read is topped up until the full 8-byte header is in the buffer.
                        while (bytesRead < 8) {
                            int readLen = inputStream.read(buffer, bytesRead, 8 - bytesRead);
                            Log.d(TAG, "----------8 > bytesRead " + bytesRead);
                            bytesRead += readLen;
                        }
                    }
                    length = Utils.bytesToInt(buffer, 4);
                    Log.d(TAG, "length is " + length);

                    // The payload length must be from 1 to 4096. Zero or a larger value throws and
                    // ends listening. Example: length 20 reads 20 payload bytes and passes a
                    // 28-byte array with recvlen 28.
                    if (length > 0 && length <= 4096) {
                        byte[] buffer2 = new byte[length];
                        recvlen = buffer2.length;
                        bytesRead = inputStream.read(buffer2);
                        Log.d(TAG, "r---- " + bytesRead);
                        if (bytesRead != -1) {
                            if (bytesRead < recvlen) {
                                while (bytesRead < recvlen) {
                                    Log.d(TAG, "--------length > bytesRead " + bytesRead);
                                    bytesRead += inputStream.read(buffer2, bytesRead, recvlen - bytesRead);
                                }
                            }
                            recvlen = recvlen + 8;
                            data = new byte[recvlen];
                            System.arraycopy(buffer, 0, data, 0, 8);
                            System.arraycopy(buffer2, 0, data, 8, buffer2.length);
                            Log.d(TAG, "recvlen " + recvlen);
                            //解析数据
                            mcu.getConnection().parseUpDownLoadCmd(dstMac, data, recvlen);
                        }
                    } else {
                        throw new Exception("error length");
                    }
                }
            }
            Log.d(TAG, "\u7ed3\u675f\u76d1\u542c\u6d88\u606f");
        } catch (Exception e) { // 接收异常, 接收线程停止
            Log.e(TAG, "Message received failed: " + e.getMessage());
            if (listening) {
                callUpgradeFailed();
            }
        }
    }

    /**
     * 发送要升级的内容的新线程
     */
    private void startSendFile() {
        Log.d(TAG, "\u5f00\u59cb\u53d1\u9001\u6587\u4ef6");
        // Opens its own stream from the content resolver. This local inputStream shadows the
        // socket's input field, while writes go to the socket's outputStream field.
        try (InputStream inputStream = context.getContentResolver().openInputStream(fileUri)) {
            Objects.requireNonNull(inputStream);
            byte[] buffer = new byte[MAX_READ_LEN];
            float totalSize = fileSize;
            Log.d(TAG, "totalSize: " + totalSize);
            int sendLen = 0;
            int readLen;
            // Sending stops after fileSize bytes even if the provider has more. Example: fileSize
            // 12000 with full reads writes 5000, 5000 and 2000 bytes, giving progress of about
            // 0.417, 0.833 and 1.0, subject to the throttle.
            while (sendLen < totalSize && (readLen = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readLen); // 发送数据
                sendLen += readLen;
                updateUploadProgress(sendLen * 1.0f / totalSize);
            }
            // A short send is only logged here. The listener hears about it only through a later
            // device message or error.
            if (sendLen == totalSize) {
                Log.d(TAG, "\u53d1\u9001\u5b8c\u6210");
            } else {
                Log.e(TAG, "\u53d1\u9001\u672a\u5b8c\u6210");
            }
        } catch (Exception e) {
            Log.e(TAG, "\u53d1\u9001\u5931\u8d25");
            if (listening) {
                callUpgradeFailed();
            }
        }
        sendFileThread = null;
    }

    /**
     * 升级失败
     */
    private void callUpgradeFailed() {
        // Passes an empty cause, unlike the overload below, which forwards a device-specific
        // message.
        listener.onUpgradeFailed("");
        releaseResources();
        Log.e(TAG, "\u5347\u7ea7\u5931\u8d25");
    }

    private void callUpgradeFailed(String cause) {
        listener.onUpgradeFailed(cause);
        releaseResources();
        Log.e(TAG, "\u5347\u7ea7\u5931\u8d25\uff1a" + cause);
    }

    /**
     * 升级成功
     */
    private void callUpgradeSuccess() {
        listener.onUpgradeSuccess();
        releaseResources();
        Log.d(TAG, "\u5347\u7ea7\u6210\u529f");
    }

    /**
     * 更新升级进度
     * @param progress 升级进度：范围是 [0,1]
     */
    private void updateUploadProgress(float progress) {
        // 限制打印频率
        long currentTime = System.currentTimeMillis();
        // Lets at most one update through every 200 ms, and the rest are dropped. The first call
        // always passes because lastPrintProgressTime starts at 0.
        if (currentTime - lastPrintProgressTime >= 200) {
            lastPrintProgressTime = currentTime;
            Log.d(TAG, "\u66f4\u65b0\u8fdb\u5ea6: " + progress);
            listener.onProgress(progress);
        }
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        // Cleared first, so that exceptions in the reader or sender thread caused by the closes
        // below are not reported as failures.
        listening = false;

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
            }
            outputStream = null;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
            }
            inputStream = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
            }
            socket = null;
        }

        mcu.getConnection().getProcessManager().removeProcess(upgradeProcess);
    }

    /**
     * 获取文件大小
     */
    private long getFileSize(Uri uri) {
        // Returns 0 when the query gives no cursor, no row, no SIZE column, or a null size.
        long fileSize = 0;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
                        fileSize = cursor.getLong(columnIndex);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return fileSize;
    }

    /**
     * 升级回调
     * <p>
     *     升级过程有三种回调
     *     <br/>升级成功
     *     <br/>升级失败
     *     <br/>升级进度
     * </p>
     */
    public interface OnUpgradeListener {
        /**
         * 升级成功
         */
        default void onUpgradeSuccess() {}

        /**
         * 升级失败
         */
        default void onUpgradeFailed(String cause) {}

        /**
         * 升级进度
         *
         * @param progress 升级进度，范围是 [0,1]
         */
        default void onProgress(float progress) {}
    }

    /**
     * Receives parsed device messages. It returns false for any S_ID other than "pu.upgrade", and
     * true for every upgrade message, including states it ignores. Result and percent default to
     * -1 when absent.
     */
    private final com.mivibex.mcu.process.Process upgradeProcess = new com.mivibex.mcu.process.Process() {
        @Override
        public boolean process(JNIMessage message) {
            String s_id = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName());
            if (!s_id.equals("pu.upgrade")) { // 必须是升级相关的消息
                return false;
            }

            String btMac = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
            int state = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
            int value = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_PERCENT.getName(), -1);
            Log.d(TAG, "btMac " + btMac + ", state: " + state + ", value: " + value);
            if (state == LSCT_Update_Result.UPDATE_RESULT_READY) { // 可以传输文件
                ToastUtils.showToast(context, context.getString(R.string.StartUpgrading));
                // READY may arrive more than once, but only one sender runs at a time.
                if (sendFileThread == null) {
                    sendFileThread = new Thread(LanUpgradeThread.this::startSendFile);
                    sendFileThread.start();
                }
            } else if (state == LSCT_Update_Result.UPDATE_RESULT_UPDATING) {//正在升级中
                ToastUtils.showToast(context, context.getString(R.string.UpgradingWithProgress, value));
                // UPDATING reports the whole file as sent. The device's own percentage goes only
                // into the toast text.
                updateUploadProgress(1.0f);
            } else if (state == LSCT_Update_Result.UPDATE_RESULT_BUSY) {//设备忙
                callUpgradeFailed(context.getString(R.string.EquipmentBusy));
            } else if (state == LSCT_Update_Result.UPDATE_RESULT_OK) {
                // For OK, a percent of 0 means success. Any other value, including a missing one
                // (-1), is reported as a failure with an empty cause.
                if (value == 0) { // 升级完成报文里的value为0表示升级成功，否则失败
                    callUpgradeSuccess();
                } else {
                    callUpgradeFailed();
                }
                Log.d(TAG, "state " + state);
                Log.d(TAG, "value " + value);
            }
            return true;
        }
    };
}
