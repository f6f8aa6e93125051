/*
 * Computes message digests of files, content URIs and strings and renders them as lowercase hex.
 * The createChecksum pair streams input through a MessageDigest in 1024-byte chunks; getHash
 * finishes the digest, and checksumToString turns the bytes into text. The getMD5Hash wrappers log
 * any failure and return an empty string instead of throwing, which callers can test with
 * isEmpty().
 */
package com.solroren.sw.corelib.utils;

import android.content.ContentResolver;
import android.net.Uri;

import com.solroren.sw.logback.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    private static final String TAG = HashUtil.class.getSimpleName();

    public static String getMD5Hash(String path) {
        String hash = "";
        try {
            hash = getHash(path, "MD5"); // "SHA", "SHA-256", "SHA-512"
        } catch (Exception e) {
            Log.e(TAG, "String" + e.getMessage());
        }
        return hash;
    }

    public static String getMD5Hash(ContentResolver resolver, Uri uri) {
        String hash = "";
        try {
            hash = getHash(resolver, uri, "MD5"); // "SHA", "SHA-256", "SHA-512"
        } catch (Exception e) {
            Log.e(TAG, "Uri" + e.getMessage());
        }
        return hash;
    }

    public static MessageDigest getIntermediateMD5hash(String path) {
        // Returns the digest before digest() is called, so the caller can add more data or finish
        // it; the result is null if the file could not be read.
        MessageDigest checksum = null;
        try {
            checksum = createChecksum(path, "MD5");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checksum;
    }

    /**
     * @param applicantName digest algorithm, e.g. MD5 or SHA
     */
    public static String getHash(String path, String applicantName) throws Exception {
        // applicantName goes to MessageDigest.getInstance, so an unknown algorithm throws
        // NoSuchAlgorithmException.
        byte[] byteHash = createChecksum(path, applicantName).digest();
        return checksumToString(byteHash);
    }

    public static String getHash(ContentResolver resolver, Uri uri, String applicantName) throws Exception {
        byte[] byteHash = createChecksum(resolver, uri, applicantName).digest();
        return checksumToString(byteHash);
    }

    public static MessageDigest createChecksum(String path, String applicantName) throws Exception {
        // try-with-resources closes the stream even if reading or the algorithm lookup fails.
        try (InputStream fis = new FileInputStream(path)) {
            byte[] buffer = new byte[1024];
            MessageDigest complete = MessageDigest.getInstance(applicantName);
            int numRead;
            do {
                numRead = fis.read(buffer);
                // read returns -1 at end of stream; only positive counts are fed to the digest.
                if (numRead > 0) {
                    complete.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
            return complete;
        }
    }

    public static MessageDigest createChecksum(ContentResolver resolver, Uri uri, String applicantName) throws Exception {
        try (InputStream fis = resolver.openInputStream(uri)) {
            byte[] buffer = new byte[1024];
            MessageDigest complete = MessageDigest.getInstance(applicantName);
            int numRead;
            do {
                numRead = fis.read(buffer);
                if (numRead > 0) {
                    complete.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
            return complete;
        }
    }

    public static String checksumToString(byte[] bytesKey) {
        String returned = "";
        for (byte hash : bytesKey) {
            // Adding 0x100 forces a three-digit hex value, and substring(1) keeps the last two
            // digits. So 0x0a becomes "10a" and then "0a", and -1 becomes "1ff" and then "ff".
            returned += Integer
                    .toString((hash & 0xff) + 0x100, 16).substring(1);
        }
        return returned;
    }

    public static String getMD5HashString(final String stringValue) {
        // Stays null if MD5 is unavailable. A null stringValue throws NullPointerException, which
        // is not caught here; UTF-8 encoding makes the same text hash alike on every platform.
        String checksum = null;
        try {
            byte[] byteHash = MessageDigest.getInstance("MD5")
                    .digest(stringValue.getBytes(StandardCharsets.UTF_8));

            checksum = checksumToString(byteHash);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage());
        }
        return checksum;
    }

}
