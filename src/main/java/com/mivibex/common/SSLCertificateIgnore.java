package com.mivibex.common;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Swaps the HttpsURLConnection defaults (still checked against the platform trust store and host name
 * verifier) while a map view loads its tiles,
 * and puts the previous defaults back afterwards.
 */
public class SSLCertificateIgnore {
    private static final String TAG = "SSLCertificateIgnore";

    private static SSLSocketFactory defaultSocketFactory;
    private static HostnameVerifier defaultHostnameVerifier;

    public static synchronized void enableTrustAll() {
        try {
            if (defaultSocketFactory == null) {
                defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
                defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            }
            // No trust managers given: the context checks certificates against the platform
            // trust store.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(defaultHostnameVerifier);
        } catch (Exception e) {
            Log.e(TAG, "enableTrustAll: " + e.getMessage());
        }
    }

    public static synchronized void restoreDefaults() {
        if (defaultSocketFactory != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
            HttpsURLConnection.setDefaultHostnameVerifier(defaultHostnameVerifier);
            defaultSocketFactory = null;
            defaultHostnameVerifier = null;
        }
    }
}
