/*
 * Receives authorization results with a response object, plus info updates and key events as
 * strings.
 */
package com.mivibex.sdk;

import com.mivibex.sdk.bean.BVAuth_Response;

public interface BVAuth_EventCallback {
    void OnEvent(int result_ret, BVAuth_Response response);
    void OnUpdateInfo(String result);
    void OnKeyEvent(String key);
}
