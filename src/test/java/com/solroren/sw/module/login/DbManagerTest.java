/*
 * Opens the login screen with the database manager fragment in front and drives its buttons. Add
 * starts the sync screen, flagged as coming from the manager. A picked file is imported through
 * the activity result. Delete is confirmed in a dialog. Copy writes a zip, or, for a database
 * marked encrypted by preference 489, only shows a warning that must survive a saved-state
 * restore. Setup reuses LoginScreenTest's prepared "demo" database, and waitFor drives the main
 * looper so each background job ends inside the test that started it.
 */
package com.solroren.sw.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.settings.databases.DbItem;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.util.function.BooleanSupplier;

/** The database manager behind the login screen: add (first sync), import of a database file, delete and copy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginTestApp.class)
public class DbManagerTest {
    /**
     * Reassigned by the restore test to the recreated activity, so later checks in that test read
     * the new screen.
     */
    private LoginActivity mActivity;
    private DbManagerFragment mFragment;

    @Before
    public void setUp() {
        LoginScreenTest.prepare();
        mActivity = LoginScreenTest.start();
        // The idle after this commits the fragment transaction; only then can findFragmentById
        // return the manager fragment.
        mActivity.showDbManagerFragment(true);
        LoginScreenTest.idle();
        mFragment = (DbManagerFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A precondition for every test: the activity records that the manager is being shown.
        assertTrue(mActivity.isFromDbManager());
    }

    /** Lets background work and what it posts back run, until the condition holds: a job's end, so that none of it runs into the next test. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds of real time; if the condition still
        // fails, the final assert fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void addOpensTheSyncScreenForANewDatabase() {
        mFragment.requireView().findViewById(R.id.frg_db_manager_new).performClick();
        // Read right after the click with no idle in between, so the start is expected to happen
        // within the click itself.
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("start_from_database_manager", false));
    }

    @Test
    public void pickedDatabaseFileIsImportedAndRegistered() throws Exception {
        // A valid main database file under the cache directory; its name "imported" is the key the
        // test later looks up in the registry.
        File picked = LoginTestApp.createMainDb(new File(RuntimeEnvironment.getApplication().getCacheDir(), "imported.db"));
        Uri uri = Uri.fromFile(picked);
        // Robolectric's content resolver serves this stream when the fragment opens the uri, so
        // the import reads the picked file's bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new FileInputStream(picked));

        // Called directly with RESULT_OK, as if the system document picker had returned this uri.
        mFragment.onActivityResult(DbManagerFragment.REQUEST_ACTION_OPEN_DOCUMENT, Activity.RESULT_OK, new Intent().setData(uri));
        // the import ends by giving the buttons back
        waitFor(() -> SettingsDb.getDbList().get("imported") != null && SettingsDb.getDbList().get("imported").readyToUse
                && mFragment.requireView().findViewById(R.id.frg_db_manager_new).isEnabled());
        // The import must leave a copy at the registry's own path for "imported", not only the
        // registry entry.
        assertTrue(SettingsDbProvider.getDbFullPath("imported").exists());
    }

    @Test
    public void deleteRemovesTheDatabase() throws Exception {
        // Precondition: prepare created the "demo" file, so its deletion can be observed.
        File file = SettingsDbProvider.getDbFullPath("demo");
        assertTrue(file.exists());
        mFragment.requireView().findViewById(R.id.frg_db_manager_delete).performClick();
        LoginScreenTest.idle();
        // The confirmation lives in the activity's fragment manager under "dbDelete_dialog".
        DialogFragment dialog = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("dbDelete_dialog");
        assertNotNull(dialog);
        ((AlertDialog) dialog.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // All three must hold together: the file gone, the registry entry removed and the dialog
        // no longer added.
        waitFor(() -> !file.exists() && SettingsDb.getDbList().get("demo") == null && !dialog.isAdded());
    }

    @Test
    public void copyWritesAZipOfTheDatabase() throws Exception {
        // The zip is expected in the app's external files directory, named after the database
        // selected in the spinner.
        String name = ((DbItem) ((Spinner) mFragment.requireView().findViewById(R.id.frg_db_manager_select_db)).getSelectedItem()).name;
        File zip = new File(mActivity.getExternalFilesDir(null), name + ".zip");
        assertFalse(zip.exists());
        mFragment.requireView().findViewById(R.id.frg_db_manager_copy).performClick();
        // the zip grows while the copy runs; its dialog's OK button comes on when the copy ends
        waitFor(() -> {
            // The progress dialog is looked up in the fragment's child manager, unlike the delete
            // dialog, which lives in the activity's.
            DialogFragment dialog = (DialogFragment) mFragment.getChildFragmentManager().findFragmentByTag(ZipFilesFragment.TAG_PROGRESS_DIALOG);
            return dialog != null && dialog.requireDialog().findViewById(R.id.dialog_zip_files_progress_ok_button).isEnabled();
        });
        assertTrue(zip.length() > 0);
    }

    /** An encrypted database (preference 489) without a valid archive password: copy only shows the warning. */
    private DialogFragment copyShowsTheEncryptionWarning() {
        String name = ((DbItem) ((Spinner) mFragment.requireView().findViewById(R.id.frg_db_manager_select_db)).getSelectedItem()).name;
        // Writes straight into the selected database's file through its own connection, closed by
        // try-with-resources before the copy button is clicked.
        try (MainDbProvider.IConnection c = MainDbProvider.openMainDb(SettingsDbProvider.getDbFullPath(name).getAbsolutePath())) {
            // Insert or replace, so the flag is set whether or not row 489 already exists.
            c.getDb().execSQL("insert or replace into tblPreferences(Pref_Id, PrefValue) values(489, '1')");
        }
        mFragment.requireView().findViewById(R.id.frg_db_manager_copy).performClick();
        LoginScreenTest.idle();
        // Returns null if no warning was shown; assertWarningShown then fails on its first check.
        return (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("SWEDialogFragment");
    }

    private void assertWarningShown(DialogFragment dialog) {
        assertNotNull(dialog);
        // The title is read from AppCompat's alertTitle view inside the alert dialog.
        assertEquals(mActivity.getString(R.string.security_policy_warning),
                ((TextView) dialog.requireDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        Button ok = ((AlertDialog) dialog.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals(mActivity.getString(R.string.label_ok), ok.getText().toString());
    }

    @Test
    public void copyOfAnEncryptedDatabaseWarnsWithAnOkButton() {
        DialogFragment dialog = copyShowsTheEncryptionWarning();
        assertWarningShown(dialog);
        ((AlertDialog) dialog.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginScreenTest.idle();
        // Pressing OK dismisses the warning without starting any copy dialog.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void encryptionWarningComesBackAfterTheProcessWasKilled() {
        copyShowsTheEncryptionWarning();
        Bundle state = new Bundle();
        // Saves the state as the system would before killing the process; the activity is then
        // rebuilt from the same intent and that bundle, from which the fragment manager restores
        // the dialog.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(mActivity, state);
        mActivity = LoginScreenTest.start(mActivity.getIntent(), state);
        assertWarningShown((DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("SWEDialogFragment"));
    }
}
