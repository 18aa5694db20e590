package com.mivibex.view.zbar;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a code scan: init takes the QrConfig, startScan opens QRActivity, and the text of the
 * code it finds comes back to the OnScanResultCallback.
 */
public class QrManager {

    private static final QrManager INSTANCE = new QrManager();

    private QrConfig options;
    private OnScanResultCallback resultCallback;

    public interface OnScanResultCallback {
        void onScanSuccess(String result);
    }

    public static QrManager getInstance() {
        return INSTANCE;
    }

    public QrManager init(QrConfig options) {
        this.options = options;
        return this;
    }

    public void startScan(Activity activity, OnScanResultCallback resultCallback) {
        if (options == null) {
            options = new QrConfig.Builder().create();
        }
        this.resultCallback = resultCallback;
        Intent intent = new Intent(activity, QRActivity.class);
        intent.putExtra(QrConfig.EXTRA_THIS_CONFIG, options);
        activity.startActivity(intent);
    }

    public OnScanResultCallback getResultCallback() {
        return resultCallback;
    }
}
