/*
 * A VideoView that, after passing the URI and headers to the base class, replaces the process-wide
 * default SSL socket factory and hostname verifier of HttpsURLConnection with those from
 * FaceHttpUtils.
 */
package com.mivibex.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.mivibex.libbvface.util.FaceHttpUtils;

import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class SSLVideoView extends VideoView {
    public SSLVideoView(Context context) {
        super(context);
    }

    public SSLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSLVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SSLVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        super.setVideoURI(uri, headers);

        // 设置默认SSL套接字工厂和主机名校验
        try {
            // These defaults affect every later HttpsURLConnection in the process, not just this
            // view; any exception here is swallowed, and the URI has already been set.
            HttpsURLConnection.setDefaultSSLSocketFactory(FaceHttpUtils.getSSLSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(FaceHttpUtils.getHostnameVerifier());
        } catch (Exception e) {
        }
    }
}
