/*
 * Base class for per-database storage of passwords, licenses and license-server certificates, with
 * default TLS trust settings. generateTempPassword validates the database name and PIN and builds
 * a binary record of an Auth marker, the name, the PIN and a random GUID. It then passes that
 * record to savePassword and returns it.
 */
package com.solroren.swe.sync.client;

import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.transport.LicenseCert;
import com.solroren.swe.sync.utils.BinaryWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.util.UUID;

public abstract class SecurityProvider {

    public abstract byte[] getPassword(String dbName);

    public abstract void savePassword(String dbName, byte[] pwd);

    public abstract String getLicense(String dbName);

    public abstract void saveLicense(String dbName, String signature);

    public abstract LicenseCert getLsCertificate(String dbName) throws IOException;

    public abstract void setLsCertificate(String dbName, LicenseCert cert) throws IOException;

    /**
     * Certificates trusted besides the system's (self-signed servers); null when there are none.
     */
    public KeyStore getTrustedCertificates() {
        return null;
    }

    /**
     * By default, certificate validation stays on and self-signed certificates are refused;
     * subclasses override these methods to change that.
     */
    public boolean skipCertificateValidation() {
        return false;
    }

    public boolean allowSelfSignetCertificates() {
        return false;
    }

    /**
     * Both strings must be 1 to 255 characters long. The random GUID makes each call's result
     * differ even for the same name and PIN, and the result is passed to savePassword before it is
     * returned.
     */
    public byte[] generateTempPassword(String dbName, String pinCode) throws SyncException, IOException {
        if (dbName == null || dbName.length() == 0) {
            throw new SyncException(ErrorCode.InvalidDataException, "db name is empty");
        }
        if (dbName.length() > 255) {
            throw new SyncException(ErrorCode.InvalidDataException, "db name is to long");
        }
        if (pinCode == null || pinCode.length() == 0) {
            throw new SyncException(ErrorCode.InvalidDataException, "pinCode is empty");
        }
        if (pinCode.length() > 255) {
            throw new SyncException(ErrorCode.InvalidDataException, "pinCode is to long");
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryWriter writer = new BinaryWriter(out);
        UUID salt = UUID.randomUUID();

        writer.writeString("Auth");
        writer.writeString(dbName);
        writer.writeString(pinCode);
        writer.writeGuid(salt);

        byte[] pwd = out.toByteArray();

        savePassword(dbName, pwd);

        return pwd;
    }
}
