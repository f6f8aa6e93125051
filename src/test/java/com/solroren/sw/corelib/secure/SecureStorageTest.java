/*
 * Exercises SecureStorage end to end through SecureStorageProvider, which Robolectric registers
 * under SecureStorage.AUTHORITY before each test. Values are put and read per database name,
 * written to secure-storage.dat in the files directory, and read back directly with
 * SecureStorageProvider.loadData, where a null password means the system one. The remaining tests
 * cover clearing, re-encryption under a changed password, the case-insensitive password hash and
 * the password levels.
 */
package com.solroren.sw.corelib.secure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * Secure storage through its provider: load, store to the encrypted file, change of password.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // Registration must come before SecureStorage.load, which works through this provider.
        Robolectric.setupContentProvider(SecureStorageProvider.class, SecureStorage.AUTHORITY);
    }

    /**
     * The file the provider writes; the tests read its raw bytes to check that nothing is stored
     * as plain text.
     */
    private File storageFile() {
        return new File(mContext.getFilesDir(), "secure-storage.dat");
    }

    @Test
    public void valuesAreStoredEncryptedAndReadBack() throws Exception {
        assertTrue(SecureStorage.load(mContext));
        assertTrue(SecureStorage.isLoaded());

        SecureStorage.putDbPassword("main", "db-key-1");
        SecureStorage.putUserSID("main", new byte[]{1, 2, 3});
        SecureStorage.putLicense("main", "signature");

        assertEquals("db-key-1", SecureStorage.getDbPassword("main"));
        assertArrayEquals(new byte[]{1, 2, 3}, SecureStorage.getUserSID("main"));
        assertEquals("signature", SecureStorage.getLicense("main"));
        // A database name with nothing stored gives null.
        assertNull(SecureStorage.getDbPassword("other"));

        // The file starts with the version byte and holds no value in plain text.
        byte[] file = Files.readAllBytes(storageFile().toPath());
        assertEquals(1, file[0]);
        // ISO-8859-1 maps each byte to one character, so any plain ASCII copy of the password in
        // the file would show up as a substring.
        assertFalse(new String(file, StandardCharsets.ISO_8859_1).contains("db-key-1"));

        // Read back from the file with the system password.
        HashMap<String, Object> data = SecureStorageProvider.loadData(mContext, null);
        // The loaded map keys each value as "db/<database>/<kind>", here password and license.
        assertEquals("db-key-1", data.get("db/main/password"));
        assertEquals("signature", data.get("db/main/license"));
    }

    @Test
    public void clearingRemovesOneValueOrAllOfADatabase() {
        SecureStorage.load(mContext);
        SecureStorage.putDbPassword("main", "db-key-1");
        SecureStorage.putLicense("main", "signature");

        // Clearing the password leaves the license of the same database in place; clearDbData then
        // removes what is left.
        SecureStorage.clearDbPassword("main");
        assertNull(SecureStorage.getDbPassword("main"));
        assertEquals("signature", SecureStorage.getLicense("main"));

        SecureStorage.clearDbData("main");
        assertNull(SecureStorage.getLicense("main"));
    }

    @Test
    public void changeOfPasswordReencryptsTheFile() {
        SecureStorage.load(mContext);
        SecureStorage.putDbPassword("main", "db-key-1");

        // A wrong old password is refused; null stands for the current system password and is
        // accepted.
        assertFalse(SecureStorage.changePassword("wrong", "new-password"));
        assertTrue(SecureStorage.changePassword(null, "new-password"));

        // The old password no longer opens the file; the new one does.
        assertNull(SecureStorageProvider.loadData(mContext, null));
        assertEquals("db-key-1", SecureStorageProvider.loadData(mContext, "new-password").get("db/main/password"));
        // The loaded storage keeps working.
        assertEquals("db-key-1", SecureStorage.getDbPassword("main"));
    }

    @Test
    public void passwordHashIgnoresCase() {
        // Hashes of "Secret" and "secret" must match, while a different text must not.
        assertEquals(SecureStorage.getSHA256("Secret"), SecureStorage.getSHA256("secret"));
        assertNotEquals(SecureStorage.getSHA256("secret"), SecureStorage.getSHA256("secret2"));
    }

    @Test
    public void passwordLevelsMatchTheLoginRules() {
        assertEquals(0, SecureLevelPassword.PASSWORD_OFF.getLevel());
        // Level 1 maps to PASSWORD_SIMPLE, which allows at most 8 characters; an unknown level
        // such as 9 gives null.
        assertEquals(SecureLevelPassword.PASSWORD_SIMPLE, SecureLevelPassword.getPasswordTypeBySecureLevel(1));
        assertEquals(8, SecureLevelPassword.PASSWORD_SIMPLE.getMaxPasswordLength());
        assertNull(SecureLevelPassword.getPasswordTypeBySecureLevel(9));
    }
}
