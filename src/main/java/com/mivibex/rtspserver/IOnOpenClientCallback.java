/*
 * Listener to which BVRtspServer forwards client-open events and URL requests.
 */
package com.mivibex.rtspserver;

public interface IOnOpenClientCallback {
    abstract public void OnOpenClient(int userid);

    abstract public void openUrl(String url);
}
