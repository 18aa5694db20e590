package com.mivibex.view.zbar;

/**
 * Told, on the main thread, the text of a code Camera2Manager has found.
 */
public interface ScanCallback {

    void onScanResult(String result);
}
