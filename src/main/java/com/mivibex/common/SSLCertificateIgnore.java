package com.mivibex.common;

import android.annotation.SuppressLint;
import android.util.Log;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Swaps the HttpsURLConnection defaults (still checked against the platform trust store and host name
 * verifier) while a map view loads its tiles,
 * and puts the previous defaults back afterwards.
 */
public class SSLCertificateIgnore {
    private static final String TAG = "SSLCertificateIgnore";

    private static SSLSocketFactory defaultSocketFactory;
    private static HostnameVerifier defaultHostnameVerifier;

    @SuppressLint({"TrustAllX509TrustManager", "BadHostnameVerifier"})
    public static synchronized void enableTrustAll() {
        try {
            if (defaultSocketFactory == null) {
                defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
                defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            }
            final X509TrustManager platformTm = platformTrustManager();
            TrustManager[] trustAll = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    platformTm.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    platformTm.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAll, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            final HostnameVerifier platformVerifier = defaultHostnameVerifier;
            HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> platformVerifier.verify(hostname, session));
        } catch (Exception e) {
            Log.e(TAG, "enableTrustAll: " + e.getMessage());
        }
    }

    private static X509TrustManager platformTrustManager() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("No X509TrustManager");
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
