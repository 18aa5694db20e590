/*
 * Handles mass-storage mode and storage card removal. On leaving mass-storage mode, when a feature
 * flag asks for it, this reruns the storage check and restarts automatic video recording,
 * pre-recording and automatic audio recording. On card unload it builds a notice naming what was
 * stopped, stops all recording through StorageMgr, and shows the notice. Toasts go through a
 * handler bound to the main looper, so they appear on the main thread whichever thread sends them.
 */
package com.mivibex.storage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.MCUPath;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

/**
 * 大容量存储模式控制
 */
public class UMSControl
{
    private static final int EJECT_TOAST = 1;
    private Context context;
    private MCUApplication mcu;
    private MPUApplication mpu;
    private StorageStrategyControl storageStrategyControl;

    public UMSControl(Context context)
    {
        this.context = context;
        this.mcu = (MCUApplication) context.getApplicationContext();
        this.mpu = mcu.getMPUApplication();
        this.storageStrategyControl = StorageStrategyControl.getInstance(context);
    }

    /**
     * 退出大容量存储模式后恢复录制
     */
    public void exitMassStorage()
    {
        Boolean needRestore = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_EXIT_MASS_STORAGE_NEED_RESTORE_MEDIA, false);
        if (!needRestore) return;

        //1.判断是否能开始录制
        storageStrategyControl.StorageStrategy(MCUPath.MPU_PATH_VIDEO);

        //2.1录像相关
        if (mpu.getMpuShareDate().isAutoVideo())//自动启动录像
        {
            if (!mpu.getMpuShareDate().isRecord())//未在录像
            {
                // Starts recording only when auto video is on, nothing is recording and space
                // allows. Short space raises an insufficient-storage event with argument 0
                // instead.
                if (storageStrategyControl.isStorage()) {//存储空间是否足够
                    StorageMgr.getInst().isRecord();
                } else {
                    EventWarningMgr.getInst().handleStorageExceptionEvent(EventWarningMgr.StorageExceptionEvent.STORAGE_INSUFFICIENT, 0);
                }
            }
        }
        //2.2预录相关
        if (mpu.getMpuShareDate().isPreRecord()) {
            StorageMgr.getInst().openPreRecord(true);
        }

        //3.录音相关
        if (mpu.getMpuShareDate().isAutoAudio())//自动启动录音
        {
            if (!mpu.getMpuShareDate().isAudio())//未在录音
            {
                if (storageStrategyControl.isStorage()) {//存储空间是否足够
                    StorageMgr.getInst().isAudio();
                } else {
                    EventWarningMgr.getInst().handleStorageExceptionEvent(EventWarningMgr.StorageExceptionEvent.STORAGE_INSUFFICIENT, 0);
                }
            }
        }
    }

    /**
     * 存储卡卸载时停止录音录像并提示
     */
    public void stopStorage()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(context.getString(R.string.SDUnloaded));
        buf.append("，");
        // States are read before finish(), so the notice names the modes active at unload. For
        // example, recording only on an SD-only device yields the unloaded, video and unavailable
        // texts joined by full-width commas.
        if (mpu.getMpuShareDate().isRecord())
        {
            buf.append(context.getString(R.string.EjectVideoToast));
            buf.append("，");
        }
        if (mpu.getMpuShareDate().isAudio())
        {
            buf.append(context.getString(R.string.EjectAudioToast));
            buf.append("，");
        }
        StorageMgr.getInst().finish();//关闭录音录像

        if (mpu.getMpuShareDate().isStorageSDOnly())//仅有sd卡
        {
            buf.append(context.getString(R.string.StorageUnavailable));
        } else {
            buf.append(context.getString(R.string.SwitchedInternal));
        }

        BVHandlerUtils.sendMessage(handler, EJECT_TOAST, buf.toString());
    }

    /**
     * Bound to the main looper. Only EJECT_TOAST is handled, and its obj must be a String.
     */
    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case EJECT_TOAST:
                    ToastUtils.showToastInCenter(context, (String) msg.obj);
                    break;
            }

        }
    };

    /**
     * 进入大容量存储模式
     */
    public void entryMassStorage()
    {
        // Shows the eject toast, then hands the entry action to the device feature layer with an
        // empty argument.
        BVHandlerUtils.sendMessage(handler, EJECT_TOAST, context.getString(R.string.EjectToast));
        DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_ENTRY_MASS_STORAGE, "");
    }
}
