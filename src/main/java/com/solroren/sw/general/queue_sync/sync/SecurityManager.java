/*
 * Supplies the sync client's SecurityProvider with licenses, per-schema user passwords,
 * license-server certificates and trusted certificates, reading and writing each of them through
 * SecureStorage. Certificates the client meets but the user has not yet accepted are kept in a
 * static in-memory KeyStore shared by all instances: QueueSyncService adds them on a certificate
 * error, and deleteCert removes one by host. Self-signed certificates are allowed when the
 * constructor flag is set or when the config is not a release build.
 */
package com.solroren.sw.general.queue_sync.sync;

import android.content.Context;

import com.solroren.sw.corelib.utils.SWEConfigUtil;
import com.solroren.swe.sync.transport.LicenseCert;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.swe.sync.client.SecurityProvider;

import java.io.IOException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;

/**
 * Implementation to SecurityProvider
 */
public class SecurityManager extends SecurityProvider {
    /**
     * The input is lower-cased before hashing, so "ABC" and "abc" give the same digest.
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
        // Each byte becomes one or two hex digits, for example 0x0A gives "a" and 0xFF gives "ff",
        // so the length of the result can vary.
        for (int i = 0; i < byteData.length; i++)
            sb.append(Integer.toHexString(byteData[i] & 0xFF));

        return sb.toString();
    }

    /**
     * True when a user SID is stored for the given name.
     */
    public boolean hasDbPassword(String dbName) {
        return SecureStorage.getUserSID(dbName) != null;
    }

    /**
     * Set once in the constructor and read by allowSelfSignetCertificates.
     */
    private boolean mAllowSelfSignetCertificates;
    /** Certificates met on connect and waiting for the user, by host; kept for the process only. */
    private static KeyStore sUnconfirmed;

    public SecurityManager(Context context, boolean allowSelfSignetCertificates) {
        mAllowSelfSignetCertificates = allowSelfSignetCertificates;
    }

    /********************************** LICENSE **********************************/

    @Override
    public String getLicense(String schema) {
        return SecureStorage.getLicense(schema);
    }

    @Override
    public void saveLicense(String schema, String licence) {
        SecureStorage.putLicense(schema, licence);
    }

    /**
     * Clean license
     *
     * @param schema -  schema name
     */
    public void cleanLicense(String schema) {
        // Storing null clears the license for the schema.
        SecureStorage.putLicense(schema, null);
    }

    /********************************** Certificate **********************************/

    public void deleteCert(String host) {
        try {
            // Removes the entry only from the in-memory store of unconfirmed certificates; trusted
            // certificates in SecureStorage are not touched.
            getUnconfirmedCertificate().deleteEntry(host);
        } catch (Exception e) {
            // Checked KeyStore exceptions are rethrown as unchecked ones, as in the other
            // certificate methods.
            throw new RuntimeException(e);
        }
    }

    @Override
    public KeyStore getTrustedCertificates() {
        try {
            return SecureStorage.getTrustedCertificates();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void saveTrustedCertificates(String key, Certificate cert) {
        try {
            SecureStorage.putTrustedCertificate(key, cert);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void addUnconfirmedCertificate(String serverAddress, Certificate certificate) {
        try {
            getUnconfirmedCertificate().setCertificateEntry(serverAddress, certificate);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public KeyStore getUnconfirmedCertificate() {
        try {
            // Locks on the class because the store is static and shared by every instance.
            synchronized (SecurityManager.class) {
                if (sUnconfirmed == null) {
                    sUnconfirmed = KeyStore.getInstance(KeyStore.getDefaultType());
                    // load(null, null) turns the new KeyStore into an empty one, which must happen
                    // before entries can be set or deleted.
                    sUnconfirmed.load(null, null);
                }
                return sUnconfirmed;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /********************************** PASSWORD **********************************/

    @Override
    public byte[] getPassword(String schema) {
        return SecureStorage.getUserSID(schema);
    }

    @Override
    public void savePassword(String schema, byte[] password) {
        SecureStorage.putUserSID(schema, password);
    }

    @Override
    public boolean allowSelfSignetCertificates() {
        // Example: with the flag false, this returns false in a release config and true in any
        // other config.
        return mAllowSelfSignetCertificates || !SWEConfigUtil.instance().getBoolean("release");
    }

    /**
     * Clean the stored user password
     *
     * @param schema - schema to clean
     */
    public void cleanData(String schema){
        SecureStorage.putUserSID(schema, null);
    }

    @Override
    public LicenseCert getLsCertificate(String schema) throws IOException {
        byte[] cert = SecureStorage.getLsCertificate(schema);
        // Returns null when nothing is stored for the schema; otherwise it decodes the stored
        // bytes.
        return cert == null ? null : LicenseCert.fromByteArray(cert);
    }

    @Override
    public void setLsCertificate(String schema, LicenseCert cert) throws IOException {
        SecureStorage.putLsCertificate(schema, cert.toByteArray());
    }
}
