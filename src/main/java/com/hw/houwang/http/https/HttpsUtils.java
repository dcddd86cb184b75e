/*
 * Builds a TLS socket factory from optional trust certificates and an optional BKS client key
 * store. When a part is absent its managers stay null, and SSLContext.init then uses the platform
 * defaults for that part. Any failure while loading or initialising is rethrown as
 * IllegalStateException, so callers never get a null result.
 */
package com.hw.houwang.http.https;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class HttpsUtils {

    /**
     * @param certificates 信任的证书，为空时使用系统默认信任
     * @param bksFile      客户端证书（BKS），为 null 时不做双向认证
     */
    public static SSLSocketFactory getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            TrustManager[] trustManagers = null;
            if (certificates != null && certificates.length > 0) {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty store; without this step, setCertificateEntry
                // would throw.
                trustStore.load(null, null);
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                int index = 0;
                for (InputStream certificate : certificates) {
                    // The aliases are the certificate indexes 0, 1, 2 and so on; each certificate
                    // stream is closed after it is parsed, while bksFile is left for the caller to
                    // close.
                    trustStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(certificate));
                    certificate.close();
                }
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trustStore);
                trustManagers = tmf.getTrustManagers();
            }
            KeyManager[] keyManagers = null;
            if (bksFile != null) {
                KeyStore clientKeyStore = KeyStore.getInstance("BKS");
                // The same password opens the store and unlocks its keys; null means no password.
                char[] pass = password == null ? null : password.toCharArray();
                clientKeyStore.load(bksFile, pass);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(clientKeyStore, pass);
                keyManagers = kmf.getKeyManagers();
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, trustManagers, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
