package com.solroren.sw.general.queue_sync.sync;

import android.content.Context;

import com.solroren.sw.corelib.utils.SWEConfigUtil;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.swe.sync.client.SecurityProvider;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;

/**
 * Implementation to SecurityProvider
 */
public class SecurityManager extends SecurityProvider {
    /**
     * Input is lowercased before hashing, so "ABC" and "abc" give the same result. Bytes come from
     * the platform default charset.
     */
    public static String getSHA256(String data) {
        return getHASH("SHA-256", data);
    }

    private static String getHASH(String hashScheme, String data) {
        // Getting an instance of Java security algorithm
        // to hash the string.
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(hashScheme);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.update(data.toLowerCase().getBytes());
        byte byteData[] = md.digest();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < byteData.length; i++)
            sb.append(Integer.toHexString(byteData[i] & 0xFF));

        return sb.toString();
    }

    /**
     * True when a user SID is stored under this name, in the same store used by getPassword and
     * savePassword.
     */
    public boolean hasDbPassword(String dbName) {
        return mSecureStore.getUserSID(dbName) != null;
    }

    private boolean mAllowSelfSignetCertificates;
    private SecureStorage mSecureStore;

    /**
     * The flag only widens acceptance; see allowSelfSignetCertificates.
     */
    public SecurityManager(Context context, boolean allowSelfSignetCertificates) {
        mAllowSelfSignetCertificates = allowSelfSignetCertificates;
        mSecureStore = new SecureStorage(context);
    }

    /********************************** LICENSE **********************************/

    @Override
    public String getLicense(String schema) {
        return mSecureStore.getLicense(schema);
    }

    @Override
    public void saveLicense(String schema, String licence) {
        mSecureStore.putLicense(schema, licence);
    }

    /**
     * Clean license
     *
     * @param schema -  schema name
     */
    public void cleanLicense(String schema) {
        mSecureStore.clearLicense(schema);
    }

    /********************************** Certificate **********************************/

    @Override
    public void deleteCert(String host) {
        try {
            mSecureStore.deleteUnconfirmedCertificate(host);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public KeyStore getTrustedCertificates() {
        try {
            return mSecureStore.getTrustedCertificates();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void saveTrustedCertificates(String key, Certificate cert) {
        try {
            mSecureStore.putTrustedCertificate(key, cert);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void addUnconfirmedCertificate(String serverAddress, Certificate certificate) {
        try {
            mSecureStore.putUnconfirmedCertificate(serverAddress, certificate);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public KeyStore getUnconfirmedCertificate() {
        try {
            return mSecureStore.getUnconfirmedCertificates();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /********************************** PASSWORD **********************************/

    @Override
    public byte[] getPassword(String schema) {
        return mSecureStore.getUserSID(schema);
    }

    @Override
    public void savePassword(String schema, byte[] password) {
        mSecureStore.putUserSID(schema, password);
    }

    @Override
    public boolean allowSelfSignetCertificates() {
        // Self-signed certificates are accepted when the flag is set or when the "release" config
        // flag is false, so non-release configs always accept them.
        return mAllowSelfSignetCertificates || !SWEConfigUtil.instance().getBoolean("release");
    }

    /**
     * Clean the stored user password
     *
     * @param schema - schema to clean
     */
    public void cleanData(String schema){
        mSecureStore.clearUserSID(schema);
    }
}
