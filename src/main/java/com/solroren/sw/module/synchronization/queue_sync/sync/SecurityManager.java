/*
 * Stores sync credentials for the SecurityProvider base class in SecureStorage, keyed by the
 * string argument. Licenses are stored as strings, and passwords are stored as raw bytes in the
 * user SID entry. A license certificate is converted to bytes before saving and rebuilt from bytes
 * on load.
 */
package com.solroren.sw.module.synchronization.queue_sync.sync;

import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.swe.sync.client.SecurityProvider;
import com.solroren.swe.sync.transport.LicenseCert;

import java.io.IOException;

class SecurityManager extends SecurityProvider
{
    public String getLicense(String s)
    {
        return SecureStorage.getLicense(s);
    }

    public void saveLicense(String s, String s1)
    {
        SecureStorage.putLicense(s, s1);
    }

    public byte[] getPassword(String s)
    {
        // The password is the byte array kept under the user SID entry for this key.
        return SecureStorage.getUserSID(s);
    }

    public void savePassword(String s, byte[] password)
    {
        SecureStorage.putUserSID(s, password);
    }

    public LicenseCert getLsCertificate(String s)  throws IOException
    {
        byte[] certBytes = SecureStorage.getLsCertificate(s);
        // Returns null when nothing is stored; LicenseCert.fromByteArray may throw IOException on
        // bad bytes.
        if (certBytes == null)
            return null;
        else
            return LicenseCert.fromByteArray(certBytes);
    }

    public void setLsCertificate(String s, LicenseCert cert) throws IOException
    {
        // The certificate must be non-null, since it is converted to bytes before storing.
        SecureStorage.putLsCertificate(s, cert.toByteArray());
    }
}
