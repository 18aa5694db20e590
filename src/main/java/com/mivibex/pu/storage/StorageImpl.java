/*
 * Turns IStorage calls into JNIMessage objects tagged with an ID string and posts them to native
 * code through BVPU.PostMessageToNative. It also turns incoming "storage.file.info" messages back
 * into BVDB_StorageFileInfo objects for the registered callback. Each stop or close call reuses
 * the ID of its start or open call with a default or marked parameter, so only three outgoing IDs
 * exist. handleMsg is reached through StorageMgr.handleMsg, and mStorageCb is the only state,
 * written by setCallback and read there.
 */
package com.mivibex.pu.storage;

import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.adapter.BVPU_AudioRecordParam;
import com.mivibex.adapter.BVPU_StorageParam;
import com.mivibex.bean.JNIMessage;
import com.mivibex.coresdk.BVPU;
import com.mivibex.pu.IHandleMsg;

class StorageImpl implements IStorage, IHandleMsg {
    private static final String TAG = "StorageImpl";
    private StorageCallback mStorageCb;

    @Override
    public int openRecord(BVPU_StorageParam param) {
        JNIMessage msg = new JNIMessage();
        msg.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "pu.storage");
        msg.setObj(param);
        // The native result is returned unchanged, and closeRecord also returns through here.
        int res = BVPU.PostMessageToNative(msg);
        Log.i(TAG, "openRecord res = " + res);
        return res;
    }

    @Override
    public int startPreRecord(BVPU_StorageParam param) {
        JNIMessage msg = new JNIMessage();
        msg.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "PreRecord.ctrl");
        msg.setObj(param);
        int res = BVPU.PostMessageToNative(msg);
        Log.i(TAG, "startPreRecord res = " + res);
        return res;
    }

    @Override
    public int stopPreRecord() {
        BVPU_StorageParam param = new BVPU_StorageParam();
        // This -1 file length is the only difference from a start request; every other field keeps
        // its default.
        param.iFileLenInSeconds = -1;
        int res = startPreRecord(param);
        Log.i(TAG, "stopPreRecord res = " + res);
        return res;
    }

    @Override
    public int closeRecord() {
        // Close goes out as the same "pu.storage" message as openRecord, carrying a freshly
        // constructed parameter.
        BVPU_StorageParam param = new BVPU_StorageParam();
        int res = openRecord(param);
        Log.i(TAG, "closeRecord res = " + res);
        return res;
    }

    @Override
    public void openAudioRecord(BVPU_AudioRecordParam param) {
        Gson gson = new Gson();
        // The parameters travel as JSON under the result string key, not as an attached object as
        // in the video record calls.
        String encryptResultStr = gson.toJson(param, BVPU_AudioRecordParam.class);

        JNIMessage msg = new JNIMessage();
        msg.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "record.audio");
        msg.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName(), encryptResultStr);
        // The post result is discarded; this method returns nothing.
        BVPU.PostMessageToNative(msg);
    }

    @Override
    public void closeAudioRecord() {
        // A default-constructed parameter, serialized the same way as in openAudioRecord, forms
        // the close request.
        BVPU_AudioRecordParam param = new BVPU_AudioRecordParam();
        openAudioRecord(param);
    }

    @Override
    public boolean handleMsg(JNIMessage msg) {
        // With no callback registered, no message is consumed, not even file-info messages.
        if (mStorageCb == null) {
            return false;
        }

        if ("storage.file.info".equals(msg.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName()))) {
            String result = msg.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
            Log.d(TAG, "---storage.file.info result " + result);
            // A null or empty result is still consumed (the method returns true) but fires no
            // callback.
            if (result != null && !result.equals("")) {
                Gson gson = new Gson();
                BVDB_StorageFileInfo info = gson.fromJson(result, BVDB_StorageFileInfo.class);
                // The field is read once into a local, so a concurrent setCallback(null) after the
                // first check cannot lead to a call on null.
                StorageCallback cb = mStorageCb;
                if (cb != null) {
                    cb.OnUpdateFileInfo(info);
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public void setCallback(StorageCallback cb) {
        mStorageCb = cb;
    }

    @Override
    public void jpgCryption(byte[] jpg, int offset, int length) {
        BVPU.jpgCryption(jpg, offset, length);
    }
}
