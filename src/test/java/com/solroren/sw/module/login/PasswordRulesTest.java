package com.solroren.sw.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.secure.SecureStorageProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The password rules of each security level of a database, and the history that refuses a reused password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginTestApp.class)
public class PasswordRulesTest {

    private static int error(int level, String password) {
        return DBUtils.isPasswordValid(level, password, password).getErrorTextRes();
    }

    @Test
    public void rulesOfEachLevel() {
        // off: only the two entries must match
        assertEquals(0, error(0, "1"));
        assertEquals(R.string.label_login_password_no_same, DBUtils.isPasswordValid(0, "1", "2").getErrorTextRes());
        // simple: at least 8 digits, no digit three times in a row
        assertEquals(R.string.label_password_only_digits, error(1, "1234567a"));
        assertEquals(R.string.label_password_too_short, error(1, "1234567"));
        assertEquals(R.string.label_password_repeatable_digits, error(1, "12333456"));
        assertEquals(0, error(1, "12332145"));
        // strong: at least 12 Latin letters, digits or symbols, three of the four classes
        assertEquals(R.string.label_password_too_short_symbols, error(2, "Abc123!"));
        assertEquals(R.string.label_password_repeatable_symbols, error(2, "Abccc1234567!"));
        assertTrue(error(2, "abcdefgh1234") != 0);
        assertEquals(0, error(2, "Abcdefgh123!"));
        // custom: at least 12 characters, two of the four classes; a miss is a long error
        assertEquals(ValidationErrorType.LONG_ERROR, DBUtils.isPasswordValid(3, "abcdefghijkl", "abcdefghijkl").getErrorType());
        assertEquals(0, error(3, "abcdefghijk1"));
    }

    @Test
    public void reusedPasswordIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.swe.securestorage");
        DbDescr d = new DbDescr();
        d.name = "demo";
        d.securePassword = 1;
        SettingsDb.getDbList().replace(d);

        EditText password = new EditText(app);
        EditText confirm = new EditText(app);
        password.setText("12332145");
        confirm.setText("12332145");
        assertTrue(DBUtils.setPassword(password, confirm, "demo", null, null, app));
        assertEquals(SecureStorage.getSHA256("12332145"), DBUtils.getPassword());

        password.setText("12332145");
        confirm.setText("12332145");
        assertFalse(DBUtils.setPassword(password, confirm, "demo", null, null, app));
        assertEquals(R.string.label_password_five_passwords_history,
                DBUtils.isPasswordValidAndCheckHistory(1, "12332145", "12332145").getErrorTextRes());
    }
}
