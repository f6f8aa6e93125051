/*
 * Wraps every storage operation as a ContentResolver.call to the SecureStorageProvider authority,
 * passing a method name, a path or password as the argument, and an optional Bundle. Values go in
 * wrapped in a Bundle under "value" and come back out of the provider's RESULT_DATA Bundle, so a
 * missing entry reads as null. Boolean operations report true only when the reply has
 * RESULT_RESULT set. load records the application context used by later calls; before that, calls
 * use CoreApplication's context. Trusted certificates are read back as a tree and flattened into
 * an in-memory KeyStore.
 */
package com.solroren.sw.corelib.secure;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.solroren.sw.corelib.CoreApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * Client of {@link SecureStorageProvider}: DB keys, user SIDs, licences and certificates per
 * database, trusted server certificates. Values are kept at "db/&lt;dbName&gt;/&lt;item&gt;" and
 * "trusted/&lt;key&gt;", each as a Bundle with one "value".
 */
public class SecureStorage {
    static final String AUTHORITY = "com.solroren.swe.securestorage";
    private static final Uri URI = Uri.parse("content://" + AUTHORITY);
    private static final String VALUE = "value";
    private static final String DB = "db/";
    private static final String TRUSTED = "trusted";

    /**
     * Set by load. Until then, call falls back to CoreApplication.getContext().
     */
    private static Context sContext;

    /** Loads the storage with the system password. */
    public static boolean load(Context context) {
        return load(context, null);
    }

    /** The first load opens the storage with its password; later ones keep it open. */
    public static boolean load(Context context, String password) {
        // The application context is kept, so this static field never holds on to an activity.
        sContext = context.getApplicationContext();
        // The password travels as the call's argument. The result is false if the provider returns
        // nothing.
        return result(call(SecureStorageProvider.METHOD_LOAD, password, null));
    }

    public static boolean isLoaded() {
        return result(call(SecureStorageProvider.METHOD_IS_LOADED, null, null));
    }

    public static boolean changePassword(String oldPassword, String newPassword) {
        // Both passwords travel in the extras under "old" and "new", and the call's argument stays
        // null.
        Bundle extras = new Bundle();
        extras.putString("old", oldPassword);
        extras.putString("new", newPassword);
        return result(call(SecureStorageProvider.METHOD_CHANGE_PASSWORD, null, extras));
    }

    public static String getDbPassword(String dbName) {
        // For dbName "main" the path is "db/main/password".
        Bundle value = get(DB + dbName + "/password");
        return value == null ? null : value.getString(VALUE);
    }

    public static void putDbPassword(String dbName, String password) {
        Bundle value = new Bundle();
        value.putString(VALUE, password);
        put(DB + dbName + "/password", value);
    }

    public static void clearDbPassword(String dbName) {
        clear(DB + dbName + "/password");
    }

    /** Forgets everything stored for the database. */
    public static void clearDbData(String dbName) {
        // Clears the parent path "db/main" of every per-database entry, rather than one item.
        clear(DB + dbName);
    }

    public static byte[] getUserSID(String dbName) {
        return getBytes(DB + dbName + "/sid");
    }

    public static void putUserSID(String dbName, byte[] sid) {
        putBytes(DB + dbName + "/sid", sid);
    }

    public static String getLicense(String dbName) {
        Bundle value = get(DB + dbName + "/license");
        return value == null ? null : value.getString(VALUE);
    }

    public static void putLicense(String dbName, String license) {
        Bundle value = new Bundle();
        value.putString(VALUE, license);
        put(DB + dbName + "/license", value);
    }

    public static byte[] getLsCertificate(String dbName) {
        return getBytes(DB + dbName + "/lsCertificate");
    }

    public static void putLsCertificate(String dbName, byte[] certificate) {
        putBytes(DB + dbName + "/lsCertificate", certificate);
    }

    public static byte[] getIrToken(String dbName) {
        return getBytes(DB + dbName + "/irToken");
    }

    public static void putIrToken(String dbName, byte[] token) {
        putBytes(DB + dbName + "/irToken", token);
    }

    /** Keys may hold '/', e.g. a server address; it only nests the entry deeper. */
    public static void putTrustedCertificate(String key, Certificate certificate)
            throws GeneralSecurityException, IOException {
        // A false result from put, meaning a null reply or RESULT_RESULT unset, is turned into an
        // IOException.
        if (!put(TRUSTED + "/" + key, bytes(certificate.getEncoded())))
            throw new IOException("Secure storage is not available");
    }

    /** The trusted certificates as a key store, for a TrustManagerFactory. */
    public static KeyStore getTrustedCertificates() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with nulls creates an empty key store of the default type, filled only from the
        // storage below.
        keyStore.load(null, null);
        // The walk starts at the "trusted" node, which is also the root of every alias.
        addCertificates(keyStore, CertificateFactory.getInstance("X.509"), get(TRUSTED), TRUSTED);
        return keyStore;
    }

    /**
     * Hex of the SHA-256 of the lower-cased text, in the form the settings DB keeps password
     * hashes (each byte without a leading zero).
     */
    public static String getSHA256(String data) {
        try {
            // toLowerCase uses the default locale, so "ABC" and "abc" hash the same.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(data.toLowerCase().getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // A byte 0x0A gives "a" rather than "0a", so the result can be shorter than 64
            // characters.
            for (byte b : digest)
                sb.append(Integer.toHexString(b & 0xFF));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is treated as a state error
            // rather than a checked one.
            throw new IllegalStateException(e);
        }
    }

    private static void addCertificates(KeyStore keyStore, CertificateFactory factory, Bundle node, String alias)
            throws GeneralSecurityException {
        // An absent node, for example when nothing has been trusted yet, adds nothing.
        if (node == null)
            return;
        byte[] encoded = node.getByteArray(VALUE);
        // A node holding bytes under "value" becomes one entry whose alias is its path, so key
        // "host/443" gives alias "trusted/host/443".
        if (encoded != null)
            keyStore.setCertificateEntry(alias, factory.generateCertificate(new ByteArrayInputStream(encoded)));
        // Only child Bundles are walked; the "value" byte array itself is skipped by the
        // instanceof test.
        for (String key : node.keySet())
            if (node.get(key) instanceof Bundle)
                addCertificates(keyStore, factory, node.getBundle(key), alias + "/" + key);
    }

    private static Bundle bytes(byte[] data) {
        Bundle value = new Bundle();
        value.putByteArray(VALUE, data);
        return value;
    }

    private static byte[] getBytes(String path) {
        Bundle value = get(path);
        return value == null ? null : value.getByteArray(VALUE);
    }

    private static void putBytes(String path, byte[] data) {
        put(path, bytes(data));
    }

    private static Bundle get(String path) {
        Bundle result = call(SecureStorageProvider.METHOD_GET_DATA, path, null);
        // Null when the provider returns no reply or the reply has no data Bundle.
        return result == null ? null : result.getBundle(SecureStorageProvider.RESULT_DATA);
    }

    private static boolean put(String path, Bundle value) {
        return result(call(SecureStorageProvider.METHOD_PUT_DATA, path, value));
    }

    private static void clear(String path) {
        // The provider's reply is ignored, so a failed clear goes unnoticed by callers.
        call(SecureStorageProvider.METHOD_CLEAR_DATA, path, null);
    }

    private static boolean result(Bundle result) {
        // A null reply counts as false.
        return result != null && result.getBoolean(SecureStorageProvider.RESULT_RESULT);
    }

    private static Bundle call(String method, String arg, Bundle extras) {
        // Each call is a synchronous ContentResolver.call, so it blocks until the provider
        // returns.
        Context context = sContext != null ? sContext : CoreApplication.getContext();
        return context.getContentResolver().call(URI, method, arg, extras);
    }
}
