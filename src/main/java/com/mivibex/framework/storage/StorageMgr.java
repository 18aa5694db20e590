/*
 * Lazily created singleton facade over one StorageAction, to which every public operation
 * forwards. init passes the context on and caches the MCU and MPU applications. isRecord adds an
 * authorisation gate before forwarding, and setting external-storage writability also switches
 * BVLog output. When auth checking is on, init must run before isRecord, because that path reads
 * mcu and mpu.
 */
package com.mivibex.framework.storage;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bill.AuthEntity;
import com.mivibex.bill.AuthError;
import com.mivibex.bill.BillTool;
import com.mivibex.common.AuthUtils;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.io.Serializable;

public class StorageMgr {

    private final String TAG = this.getClass().getSimpleName();

    private MCUApplication mcu;
    private MPUApplication mpu;

    /**
     * Created together with the manager, so getStorageAction returns an object before init, but
     * only init hands it the context.
     */
    private StorageAction storageAction              = new StorageAction();

    /**
     * Guarded by the synchronized getInst, so concurrent first calls still create a single
     * instance.
     */
    private static StorageMgr functionMgr            = null;

    // Enum Data Struct is storage work mode flag
    public static enum StorageActionEnum implements Serializable {
        NO_ACTION, STORAGE_RECORD, STORAGE_AUDIO, STORAGE_PHOTO, STORAGE_CUSTOMIZED
    }


    /**
     * Private, so instances come only from getInst.
     */
    private StorageMgr(){

    }

    public void init(Context context){
        getStorageAction().init(context);
        mcu = (MCUApplication)context.getApplicationContext();
        mpu = mcu.getMPUApplication();
    }

    public StorageAction getStorageAction() {
        return storageAction;
    }

    public static synchronized StorageMgr getInst(){
        if (functionMgr == null) {
            functionMgr = new StorageMgr();
        }

        return functionMgr;
    }

    public void finish(){
        storageAction.finish();
    }

    public void jumpStorage(StorageActionEnum action) {
        storageAction.jumpStorage(action);
    }

    public boolean isRecord(){
        // With auth checking on, recording stops here only when registration fails and the MPU
        // record flag is false. The failure is then shown as a toast and logged, and StorageAction
        // is not called; false is returned then, true once the command is passed on.
        if (BillTool.bCheckAuth){
            // Fetched first because its auth status goes into both the toast text and the log
            // line.
            AuthEntity authEntity = mcu.getAuthEntity();
            if (!AuthUtils.checkAuthRegister(mcu) && !mpu.getMpuShareDate().isRecord()){
                // Joins the localised record and failure strings, then adds the auth error text in
                // square brackets.
                String r = mcu.getString(R.string.VideoRecord)
                        + mcu.getString(R.string.Dispatch_operation_failed)
                        + "["
                        + mcu.getString(R.string.AuthFail)
                        + AuthError.getInstance(mcu).getError(authEntity.getAuthStatus())
                        + "]";
                Log.i(TAG, r);
                ToastUtils.showToast(mcu, r);
                BVLog.Info(BVLog.MessageType.ACTION,"VideoRecord fail, authStatus = " + authEntity.getAuthStatus());
                return false;
            }
        }
        storageAction.isRecord();
        return true;
    }

    /**
     * Always returns true, because audio has no auth gate, unlike isRecord.
     */
    public boolean isAudio(){
        storageAction.isAudio();
        return true;
    }

    public void isSavePhoto(boolean bPicDeny){
        storageAction.isSavePhoto(bPicDeny);
    }

    public void startBurst(boolean burst, int num){
        storageAction.startBurst(burst, num);
    }

    public void openPreRecord(boolean bOpen){
        storageAction.isOpenPreRecord(bOpen);
    }

    public void isMarkFile(){
        storageAction.isMarkFile();
    }

    public void autoRecord(){
        storageAction.autoVideo();
    }

    public void autoAudio(){
        storageAction.autoAudio();
    }


    public boolean ismExternalStorageWriteable(){
        return storageAction.ismExternalStorageWriteable();
    }

    /**
     * Also passes the same flag to BVLog.setLogEnable, so log output follows storage writability.
     */
    public void setmExternalStorageWriteable(boolean mExternalStorageWriteable) {
        storageAction.setmExternalStorageWriteable(mExternalStorageWriteable);
        BVLog.setLogEnable(mExternalStorageWriteable);
    }

    public boolean ismExternalStorageAvailable() {
        return storageAction.ismExternalStorageAvailable();
    }

    public void setmExternalStorageAvailable(boolean mExternalStorageAvailable) {
        storageAction.setmExternalStorageAvailable(mExternalStorageAvailable);
    }

    /**
     * Messages are passed through unchanged; the manager adds no handling of its own.
     */
    public void handlerMessage(Message msg){
        storageAction.handlerMessage(msg);
    }



}
