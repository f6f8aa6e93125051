/*
 * Shows a confirmation dialog for deleting one local database and runs the deletion when the
 * positive button is pressed. The static deleteDb does the teardown in a fixed order: cancel the
 * database's sync tasks, optionally clear its secure data, broadcast the Deleted status, remove
 * its images and password, delete the file, unregister it, then check the Firebase token
 * asynchronously. The instance method shows progress, runs that teardown on a BgExecutor
 * background task, then on the UI side clears notifications, refreshes the list and dismisses.
 * Dismissal runs the optional onClosed callback.
 */
package com.solroren.sw.module.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.FirebaseMessaging;
import com.solroren.sqlite.SQLiteDatabase;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.DbManagerEvents;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.general.adapters.DbListViewModel;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.utils.BgExecutor;
import com.solroren.sw.module.login.db.DbDatabaseList;
import com.solroren.sw.module.login.db.DbImageLoader;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;

import java.io.File;

public class DeleteDBDialog extends DialogFragment
{
    /**
     * These keys name the values both in the fragment arguments and in the saved instance state,
     * so onCreateDialog reads either bundle the same way.
     */
    private static final String KEY_DB_NAME = "KEY_DB_NAME";
    private static final String KEY_DB_PATH = "KEY_DB_PATH";

    private String mDbName;
    private String mDbPath;
    private ProgressBar mProgressBar;
    private CheckBox mDeleteAuthData;
    /**
     * Set only by newInstance and kept only in this field, not in a Bundle; run from onDismiss
     * when non-null.
     */
    private Runnable onClosed;

    /**
     * Sync tasks for the database are cancelled before anything is removed. The token check at the
     * end completes asynchronously, so this method can return before the stored token is updated.
     */
    public static void deleteDb(Context context, String dbName, String path, boolean deleteSecureStorage)
    {
        // Cancel any queued sync tasks for this DB.
        SyncTask.cancelDbTasks(context, dbName);

        // When false, the secure data for the database stays, but its password is still cleared
        // further down.
        if (deleteSecureStorage)
            SecureStorage.clearDbData(dbName);

        SyncTask.sendBroadcast(context, dbName, SyncTask.Status.Deleted);

        DbImageLoader.deleteImagesFromPhone(dbName);

        SecureStorage.clearDbPassword(dbName);

        // The file comes from path, not from dbName, so the caller must pass a matching name and
        // path.
        SQLiteDatabase.deleteDatabase(new File(path));

        // Фиксируем информацию, что базы данных стало меньше
        DbDatabaseList.unregister(dbName);

        // сброс состояния отправки на сервер токена Firebase, если токен изменился
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(task ->
            {
                // A failed task or an empty token leaves the preferences untouched. For example,
                // stored "A" and new "A" changes nothing; new "B" stores "B" and removes the
                // synced flag.
                if (task.isSuccessful())
                {
                    String firebaseToken = task.getResult();
                    if (!TextUtils.isEmpty(firebaseToken))
                    {
                        String previousToken = SharedPrefsHlpr.getString("S_FIREBASE_TOKEN", null);
                        if (!firebaseToken.equals(previousToken))
                        {
                            SharedPrefsHlpr.putString("S_FIREBASE_TOKEN", firebaseToken);
                            SharedPrefsHlpr.remove("S_FIREBASE_TOKEN_SYNCED");
                        }
                    }
                }
            });
    }

    /**
     * Same as the three-argument form with no close callback.
     */
    public static DeleteDBDialog newInstance(String dbName, String path)
    {
        return newInstance(dbName, path, null);
    }

    public static DeleteDBDialog newInstance(String dbName, String path, Runnable onClosed)
    {
        DeleteDBDialog dialog = new DeleteDBDialog();

        Bundle args = new Bundle();
        args.putString(KEY_DB_NAME, dbName);
        args.putString(KEY_DB_PATH, path);
        dialog.setArguments(args);

        dialog.onClosed = onClosed;

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // On first creation the name and path come from the arguments; after recreation they come
        // from the state written by onSaveInstanceState.
        if (savedInstanceState == null)
        {
            mDbName = requireArguments().getString(KEY_DB_NAME);
            mDbPath = requireArguments().getString(KEY_DB_PATH);
        }
        else
        {
            mDbName = savedInstanceState.getString(KEY_DB_NAME);
            mDbPath = savedInstanceState.getString(KEY_DB_PATH);
        }

        View view = getLayoutInflater().inflate(R.layout.dialog_delete_db, null);

        mProgressBar = view.findViewById(R.id.dialog_delete_db_progress_dialog);
        mDeleteAuthData = view.findViewById(R.id.dialog_delete_db_with_data);

        // Tint the progress bar with the dialog accent color
        int primaryColor = getResources().getColor(com.solroren.sw.corelib.R.color._color_dialog_active);
        mProgressBar.setIndeterminateTintList(ColorStateList.valueOf(primaryColor));

        // The positive button gets a null listener here and its own click handler in the show
        // listener, so a click does not close the dialog by the builder's default dismissal;
        // deleteDb dismisses it once work is done. With setCancelable(false) and no outside-touch
        // cancel, only the buttons can close it.
        AlertDialog.Builder builder = new AlertDialog
                .Builder(requireContext(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_db_manager_attention_delete_title)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.label_db_manager_btn_delete, null)
                .setCancelable(false)
                .setView(view);

        // The UI callback below receives a DeleteDBDialog from this executor and works through
        // that object rather than through this.
        BgExecutor<DeleteDBDialog> executor = BgExecutor.attach(this);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(di ->
        {
            // The dialog's buttons exist only after it is shown, so they are set up in the show
            // listener.
            Button positiveButton = ((AlertDialog) di).getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(ContextCompat.getColor(requireContext(),
                    com.solroren.sw.corelib.R.color.alert_dialog_positive_button));
            positiveButton.setOnClickListener(view1 ->
            {
                // The checkbox is read at click time, so it decides whether secure data is cleared
                // and whether the log level is reset.
                deleteDb(executor, mDeleteAuthData.isChecked());
            });
        });

        return dialog;
    }

    private void deleteDb(BgExecutor<DeleteDBDialog> executor, boolean fullDelete)
    {
        // The progress bar and "deleting" title are set on the UI thread before the background
        // task starts.
        mProgressBar.setVisibility(View.VISIBLE);
        requireDialog().setTitle(R.string.label_db_manager_attention_delete_deleting_data);

        executor.bg(() ->
        {
            try
            {
                // The application context is passed into the background work rather than the
                // fragment's.
                deleteDb(CoreApplication.getContext(), mDbName, mDbPath, fullDelete);

                // If auth data is deleted too, reset the log level
                if (fullDelete)
                    Logger.cleanLogLevel();

                // Удаляем инфо, что токен отправлен в сервер
                SharedPrefsHlpr.remove("S_FIREBASE_TOKEN_SYNCED");

                // Отсылаем событие, что удалили базу данных
                DbManagerEvents.logDbDelete(mDbName);
            }
            catch (Exception e)
            {
                // Any exception is printed and swallowed, and the UI step below still runs after a
                // failure, so the dialog shows the completed title and is dismissed either way.
                e.printStackTrace();
            }

            executor.ui(true, dialog ->
            {
                dialog.mProgressBar.setVisibility(View.GONE);
                dialog.requireDialog().setTitle(R.string.label_db_manager_attention_delete_deleting_complete);

                Context appContext = CoreApplication.getContext();

                // Sync and error notifications are hidden first, then errors are checked again, so
                // only notifications still valid after the deletion remain.
                SyncTask.hideSyncNotification(appContext);
                Task.hideErrorNotifications(appContext);
                Task.checkErrorsAndNotify(appContext);
                DbListViewModel.refreshSync();

                // Dismissing triggers onDismiss, which runs onClosed.
                dialog.dismiss();

            });
        });
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        // Runs for every dismissal, whether by the cancel button or after deletion.
        if (onClosed != null)
            onClosed.run();
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Written after the superclass state, so onCreateDialog can read the name and path back on
        // recreation.
        outState.putString(KEY_DB_NAME, mDbName);
        outState.putString(KEY_DB_PATH, mDbPath);
    }
}
