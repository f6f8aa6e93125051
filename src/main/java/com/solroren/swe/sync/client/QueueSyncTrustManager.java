/*
 * Decides whether a server certificate chain is trusted for sync connections. It first consults
 * the platform's default trust store, then, if the security provider allows it, the provider's own
 * trusted certificates. Both delegate managers are built once in the constructor.
 * checkServerTrusted records its outcome in mError, which getError later unwraps so callers can
 * see why a handshake failed. Client certificates are accepted without checks.
 */
package com.solroren.swe.sync.client;

import com.solroren.swe.sync.transport.SyncClient;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class QueueSyncTrustManager implements X509TrustManager {

    private final X509TrustManager mDefaultTrustManager;
    private final X509TrustManager mSelfSignedTrustManager;
    private final SyncClient mClient;
    private final SecurityProvider mSecurityProvider;
    /**
     * Set by each validating call of checkServerTrusted: null when a delegate accepted the chain,
     * otherwise the wrapping exception. It is not reset when the provider skips validation.
     */
    private CertificateException mError;

    public QueueSyncTrustManager(SyncClient client, SecurityProvider securityProvider) throws NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException {
        mClient = client;
        mSecurityProvider = securityProvider;

        // One factory is reused: each init replaces its trust managers, so the first delegate is
        // captured before the second init.
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

        //default trusted signer: android system trust store
        trustManagerFactory.init((KeyStore) null);
        mDefaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

        //self signed certificates (from keyStore)
        trustManagerFactory.init(mSecurityProvider.getTrustedCertificates());
        mSelfSignedTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // client certificates are not checked
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (!mSecurityProvider.skipCertificateValidation()) {
            mError = checkCA(mDefaultTrustManager, chain, authType);  //using default trust manager
            // The keystore check runs only after the default check fails. Its result replaces the
            // earlier error, so passing it clears the failure.
            if (mError != null && mSecurityProvider.allowSelfSignetCertificates()) {
                mError = checkCA(mSelfSignedTrustManager, chain, authType);//if default trust manager throw exception -> check using key store
            }
        }
        if (mError != null) {
            // The wrapped cause is a sync CertificateException carrying the message for this
            // server address and the leaf certificate chain[0]; getError returns that cause.
            mError = new CertificateException(mClient.createCertificateException(mError, chain[0]));// save exception to let upstream handlers to know something goes wrong
            throw mError;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        ArrayList<X509Certificate> ret = new ArrayList<>();
        ret.addAll(Arrays.asList(mDefaultTrustManager.getAcceptedIssuers()));
        ret.addAll(Arrays.asList(mSelfSignedTrustManager.getAcceptedIssuers()));
        return ret.toArray(new X509Certificate[0]);
    }

    public com.solroren.swe.sync.exceptions.CertificateException getError() {
        return mError == null ? null : (com.solroren.swe.sync.exceptions.CertificateException) mError.getCause();
    }

    /**
     * Turns the delegate's exception into a return value: null means the chain was accepted.
     */
    private CertificateException checkCA(X509TrustManager trustManager, X509Certificate[] chain, String authType) {
        CertificateException err;

        try {
            trustManager.checkServerTrusted(chain, authType);
            err = null;
        } catch (CertificateException e) {
            err = e;
        }

        return err;
    }

}
