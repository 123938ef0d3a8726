/*
 * Builds TLS settings for HTTPS clients: a socket factory from caller-supplied trust managers,
 * trust managers that pass every server-chain check to the platform's default trust manager, and a
 * hostname verifier that hands off to OkHttp's verifier. The usual flow is to pass the array from
 * getTrustManager into getSSLSocketFactory, so the resulting sockets accept a server only if the
 * device's trusted CAs accept its chain. No state is shared between calls. Each method returns new
 * objects, and every check builds a fresh system trust manager.
 */
package com.ba.baselibrary.server;

import android.annotation.SuppressLint;
import android.os.Build;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.OkHostnameVerifier;

public class SSLSocketClient {
    /**
     * 获得SSLSocketFactory
     */
    public static SSLSocketFactory getSSLSocketFactory(TrustManager[] trustManagers) {
        // Any failure from getInstance or init is wrapped in an unchecked RuntimeException, so
        // callers need no checked-exception handling. Passing null key managers means the context
        // presents no client certificate.
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustManagers, new SecureRandom());
            return sc.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The system's trust manager: server chains are checked against the device's trusted CAs.
     */
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default set of trusted CA
            // certificates.
            factory.init((KeyStore) null);
            // Takes the first manager the factory returns and casts it, assuming that entry is an
            // X509TrustManager.
            return (X509TrustManager) factory.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            // Rewrapped as CertificateException so the checkServerTrusted overrides, which may
            // only throw that type, can pass the failure on.
            throw new CertificateException(e);
        }
    }

    public static TrustManager[] getTrustManager() {
        // On API 24 and above the extended manager is returned, which has the Socket and SSLEngine
        // overloads. Below that a plain X509TrustManager is enough.
        if (Build.VERSION.SDK_INT >= 24) {
            return new TrustManager[]{
                    new X509ExtendedTrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

                        }

                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {

                        }

                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine sslEngine) throws CertificateException {

                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            // A new system trust manager is built on every call, and it throws
                            // when the chain does not lead to a trusted CA.
                            systemTrustManager().checkServerTrusted(chain, authType);
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
                            // The socket argument is not used; this makes the same two-argument
                            // system check as the overload above.
                            systemTrustManager().checkServerTrusted(chain, authType);
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine sslEngine) throws CertificateException {
                            // The engine argument is not used either; the check matches the
                            // two-argument form.
                            systemTrustManager().checkServerTrusted(chain, authType);
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }
            };
        } else {
            return new TrustManager[]{
                    new X509TrustManager() {
                        @SuppressLint("TrustAllX509TrustManager")
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            systemTrustManager().checkServerTrusted(chain, authType);
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }
            };
        }
    }

    /**
     * HostnameVerifier 验证证书是否签发给该主机名
     */
    public static HostnameVerifier getHostnameVerifier() {
        // Returns true only when OkHttp's verifier finds that the session's certificate covers the
        // given hostname.
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return OkHostnameVerifier.INSTANCE.verify(hostname, session);
            }
        };
    }
}
