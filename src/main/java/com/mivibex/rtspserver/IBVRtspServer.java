/*
 * Contract for server and stream start and stop; each call returns an int status.
 */
package com.mivibex.rtspserver;

import com.mivibex.bean.BVRtspServer_ConfigParam;

public interface IBVRtspServer {
    int start_server(BVRtspServer_ConfigParam config);
    int stop_server();
    int OnStartStream();
    int OnStopStream();
}
