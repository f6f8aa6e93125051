/*
 * Converts a database file in place between plain and SQLCipher-encrypted form. Each direction
 * opens the source, attaches a new sibling file with an enc_ or dec_ prefix, copies everything
 * with sqlcipher_export, carries user_version across, detaches, then deletes the source and
 * renames the new file to the source path. Encryption uses a random UUID password that is stored
 * in SecureStorage under the database name, and decryption reads it back and then clears it.
 * SecureStorage.load runs first in both directions.
 */
package com.solroren.sw.corelib.sql_cipher;

import android.content.Context;
import android.text.TextUtils;

import com.solroren.sqlite.SQLiteDatabase;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.logback.Log;

import java.io.File;
import java.util.UUID;

public class SQLCipher {

    private static final String TAG = SQLCipher.class.getName();

    /**
     * The placeholders are filled by plain text replacement inside single quotes; a UUID password
     * holds only hex digits and hyphens.
     */
    private static final String SQL_SET_ENCRYPTED_DB = "ATTACH DATABASE '[dbEncryptedDbName]' AS encrypted KEY '[password]'";
    /**
     * An empty KEY makes the attached database unencrypted.
     */
    private static final String SQL_SET_DECRYPTED_DB = "ATTACH DATABASE '[dDbName]' AS decrypted KEY ''";


    private static final String SQL_EXPORT_DATA_TO_ENCRYPTED_DB = "SELECT sqlcipher_export('encrypted')";
    private static final String SQL_EXPORT_DATA_TO_DECRYPTED_DB = "SELECT sqlcipher_export('decrypted')";

    private static final String SQL_DETTACH_ENCRIPTED_DB= "DETACH DATABASE encrypted";
    private static final String SQL_DETTACH_DECRIPTED_DB= "DETACH DATABASE decrypted";


    private static String generatePassword() {
        // Gives a random 36-character string such as 8-4-4-4-12 hex groups joined by hyphens.
        return UUID.randomUUID().toString();
    }

    public static void encryptDb(Context context, String dbName, File oldFilePath) {
//      Generate password for db and save it for future
        Log.d(TAG, "encryptDb: " + oldFilePath);
        String password = generatePassword();
//      try to unpack system password
        SecureStorage.load(context);
//      create encrypted db
        File newFile = encryptDbTo(context, oldFilePath, password);
//      remove not encrypted db
        SQLiteDatabase.deleteDatabase(oldFilePath);
        // If encryptDbTo throws, neither the deletion nor the password save is reached, so the
        // plain database stays and no password is stored.
        newFile.renameTo(oldFilePath);
//      save password
        SecureStorage.putDbPassword(dbName, password);
        Log.d(TAG, "encryptDb: done");
    }

    private static File encryptDbTo(Context context, File oldFile, String password) {
        Log.d(TAG, "encryptDbTo: " + oldFile + ", " + !TextUtils.isEmpty(password));

        // A leftover enc_ file from an earlier run is deleted so ATTACH starts from an empty
        // database.
        File newFile = new File(oldFile.getParent(), "enc_" + oldFile.getName());
        if (newFile.exists()) {
            SQLiteDatabase.deleteDatabase(newFile);
        }

        // The source is opened with no password supplier, as the plain side of the copy.
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(oldFile, null, null)) {
            db.execSQL(SQL_SET_ENCRYPTED_DB.replace("[dbEncryptedDbName]", newFile.getAbsolutePath()).replace("[password]", password));
            // Compatibility 3 writes the encrypted copy with SQLCipher 3.x format settings.
            db.execSQL("PRAGMA encrypted.cipher_compatibility=3");
            db.execSQL("PRAGMA encrypted.cipher_memory_security=OFF");
            db.execSQL(SQL_EXPORT_DATA_TO_ENCRYPTED_DB);
            db.execSQL("PRAGMA encrypted.user_version=" + db.getVersion());
            db.execSQL(SQL_DETTACH_ENCRIPTED_DB);
        }

        Log.d(TAG, "encryptDbTo: done");
        return newFile;
    }

    public static void decryptDb(Context context, String dbName, File oldFilePath) {
//      try to unpack system password
        SecureStorage.load(context);
//      create decrypted db
        File newFile = decryptDbTo(context, oldFilePath, SecureStorage.getDbPassword(dbName));
//      forget password and remove encrypted db
        SecureStorage.clearDbPassword(dbName);
        // The password is cleared only after decryptDbTo has returned, so a failed export leaves
        // it in SecureStorage.
        SQLiteDatabase.deleteDatabase(oldFilePath);
        newFile.renameTo(oldFilePath);
    }

    /**
     * A leftover dec_ file is removed through Context.deleteDatabase with its absolute path, and
     * the source is opened with the given password through a supplier lambda.
     */
    public static File decryptDbTo(Context context, File oldFile, String password) {
        String dbName = "dec_" + oldFile.getName();
        File newFile = new File(oldFile.getParentFile(), dbName);
        if (newFile.exists()) {
            context.deleteDatabase(newFile.getAbsolutePath());
        }
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(oldFile,
                () -> password,
                null)) {
            db.execSQL(SQL_SET_DECRYPTED_DB.replace("[dDbName]" , newFile.getAbsolutePath()));
            db.execSQL(SQL_EXPORT_DATA_TO_DECRYPTED_DB);
            db.execSQL("PRAGMA decrypted.user_version=" + db.getVersion());
            db.execSQL(SQL_DETTACH_DECRIPTED_DB);
        }


        return newFile;
    }

}
