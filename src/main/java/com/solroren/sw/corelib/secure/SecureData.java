package com.solroren.sw.corelib.secure;

import android.os.Bundle;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The payload of {@link SecureStorageProvider}: a Bundle kept encrypted with a key derived from a
 * password. Stream layout: 16-byte salt, 12-byte IV, AES/GCM ciphertext of the marshalled Bundle
 * (a wrong password fails the GCM tag check).
 */
public class SecureData {
    private static final int SALT_SIZE = 16;
    private static final int IV_SIZE = 12;
    private static final int KEY_ITERATIONS = 10000;

    private final Bundle mData;
    private String mPassword;

    /** Empty data protected by the password. */
    public SecureData(String password) {
        mPassword = password;
        mData = new Bundle();
    }

    /** Reads and decrypts data written by {@link #store}; a wrong password fails to decrypt. */
    public SecureData(InputStream inp, String password) throws IOException, GeneralSecurityException {
        mPassword = password;
        DataInputStream in = new DataInputStream(inp);
        byte[] salt = new byte[SALT_SIZE];
        byte[] iv = new byte[IV_SIZE];
        in.readFully(salt);
        in.readFully(iv);
        ByteArrayOutputStream enc = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; )
            enc.write(buf, 0, n);
        byte[] plain = cipher(Cipher.DECRYPT_MODE, salt, iv).doFinal(enc.toByteArray());

        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(plain, 0, plain.length);
            parcel.setDataPosition(0);
            mData = parcel.readBundle(SecureData.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
        if (mData == null)
            throw new IOException("No data");
    }

    public Bundle getData() {
        return mData;
    }

    /** Later stores use the new password; the old one must match the current one. */
    public void changePassword(String oldPassword, String newPassword) throws GeneralSecurityException {
        if (!Objects.equals(oldPassword, mPassword))
            throw new GeneralSecurityException("Wrong password");
        mPassword = newPassword;
    }

    public void store(OutputStream out) throws IOException, GeneralSecurityException {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[SALT_SIZE];
        byte[] iv = new byte[IV_SIZE];
        random.nextBytes(salt);
        random.nextBytes(iv);

        Parcel parcel = Parcel.obtain();
        byte[] plain;
        try {
            parcel.writeBundle(mData);
            plain = parcel.marshall();
        } finally {
            parcel.recycle();
        }
        out.write(salt);
        out.write(iv);
        out.write(cipher(Cipher.ENCRYPT_MODE, salt, iv).doFinal(plain));
        out.flush();
    }

    private Cipher cipher(int mode, byte[] salt, byte[] iv) throws GeneralSecurityException {
        char[] password = mPassword == null ? new char[0] : mPassword.toCharArray();
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(password, salt, KEY_ITERATIONS, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
