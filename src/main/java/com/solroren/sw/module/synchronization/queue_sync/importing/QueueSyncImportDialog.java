/*
 * Shows the progress of a queue sync import for one database in a non-cancelable dialog, and can
 * first ask the user to confirm. The import runs in a QueueSyncImportData ViewModel that MyFactory
 * builds with the database name, so it survives recreation. This fragment only observes the
 * ViewModel's step, progress and completion LiveData. Completion goes to an activity-scoped
 * QueueImportDialogCallBackViewModel, and screen orientation stays locked from the start of the
 * import until dismissal. A static flag shared by all instances makes a second copy dismiss itself
 * if it starts while another is showing.
 */
package com.solroren.sw.module.synchronization.queue_sync.importing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.module.synchronization.R;

public class QueueSyncImportDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "importing.QueueSyncImportDialog";

    // Prevents a second instance of the dialog from staying on screen at the same time
    private static boolean alreadyRunning = false;

    private static final String KEY_DB_NAME = "KEY_DB_NAME";
    private static final String KEY_NEED_TO_ASK = "KEY_NEED_TO_ASK";
    private static final String KEY_IS_BUTTON_ENABLED = "KEY_IS_BUTTON_ENABLED";
    /**
     * Key under which a successful import stores true in shared preferences.
     */
    public static final String SP_SHOW_DIALOG_AFTER_IMPORT = "spNeedToShowDialogAfterImportAndUpload";

    private String mDbName;
    private boolean mNeedToAsk;
    /**
     * Starts equal to mNeedToAsk, so in automatic mode both buttons stay disabled until the import
     * fails.
     */
    private boolean mIsButtonsEnabled;

    private Button mOkButton;
    private Button mCancelButton;

    private QueueSyncImportData mDataHolder;

    public static QueueSyncImportDialog getInstance(String dbName) {
        return getInstance(dbName, false);
    }

    /**
     * Made non-cancelable here, so back presses and outside touches cannot close it; only the
     * buttons or the timed dismiss after success do.
     */
    public static QueueSyncImportDialog getInstance(String dbName, boolean needToAsk) {
        QueueSyncImportDialog dialog = new QueueSyncImportDialog();
        Bundle args = new Bundle();
        args.putString(KEY_DB_NAME, dbName);
        args.putBoolean(KEY_NEED_TO_ASK, needToAsk);
        dialog.setCancelable(false);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only on first creation; after recreation the saved state also
        // restores the button state, which may have changed since, for example enabled after a
        // failure.
        if (savedInstanceState == null) {
            mDbName = requireArguments().getString(KEY_DB_NAME);
            mIsButtonsEnabled = mNeedToAsk = requireArguments().getBoolean(KEY_NEED_TO_ASK);
        } else {
            mDbName = savedInstanceState.getString(KEY_DB_NAME);
            mNeedToAsk = savedInstanceState.getBoolean(KEY_NEED_TO_ASK);
            mIsButtonsEnabled = savedInstanceState.getBoolean(KEY_IS_BUTTON_ENABLED);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Fragment-scoped, so recreation returns the same instance; a running import keeps going,
        // and the factory's name is used only when the ViewModel is first built.
        mDataHolder = ViewModelProviders.of(this, new MyFactory(mDbName)).get(QueueSyncImportData.class);
        QueueImportDialogCallBackViewModel callBack =
                ViewModelProviders.of(requireActivity()).get(QueueImportDialogCallBackViewModel.class);

        // Auto-start happens only on first creation in automatic mode, so a rotation never starts
        // the import twice; in ask mode the OK button starts it.
        if (savedInstanceState == null && !mNeedToAsk) {
            startImporting();
        }

        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_queue_sync_progress, null);

        mCancelButton = view.findViewById(R.id.dialog_queue_sync_progress_cancel_button);
        mCancelButton.setOnClickListener(this);
        // Cancel exists only in ask mode; in automatic mode OK is the only way out, and only after
        // a failure.
        mCancelButton.setVisibility(mNeedToAsk ? View.VISIBLE : View.GONE);
        mCancelButton.setEnabled(mIsButtonsEnabled);

        mOkButton = view.findViewById(R.id.dialog_queue_sync_progress_ok_button);
        mOkButton.setOnClickListener(this);
        mOkButton.setEnabled(mIsButtonsEnabled);

        TextView messageTV = view.findViewById(R.id.dialog_queue_sync_progress_message);

        if (mNeedToAsk) {
            messageTV.setText(R.string.label_sync_import_ask_to_import);
        }

        // Each step update rewrites the message as current step and total from getStepsCount,
        // replacing the ask-mode prompt once importing begins.
        mDataHolder.getStep().observe(this, integer ->
                messageTV.setText(String.format(getString(R.string.label_sync_import_files),
                        String.valueOf(integer), String.valueOf(mDataHolder.getStepsCount()))));

        ProgressBar progressBar = view.findViewById(R.id.dialog_queue_sync_progress_bar);
        // Progress values are treated as percentages; intValue truncates, so 42.7 shows as 42.
        progressBar.setMax(100);

        mDataHolder.getProgress().observe(this, aDouble -> progressBar.setProgress(aDouble.intValue()));

        mDataHolder.getImportDone().observe(this, result -> {
            if (result.isSuccessful) {
                // Waits 2000 ms so the finished state is visible, then dismisses only if the
                // activity is alive and the fragment manager is neither destroyed nor state-saved,
                // since dismissing after state was saved throws; any other failure is caught.
                progressBar.postDelayed(() -> {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentActivity activity = getActivity();

                    if (activity != null && !activity.isFinishing() && fragmentManager != null
                            && !fragmentManager.isDestroyed() && !fragmentManager.isStateSaved()) {
                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);

                SharedPrefsHlpr.putBoolean(SP_SHOW_DIALOG_AFTER_IMPORT, true);
            } else {
                // Shows the exception message, or its toString when the message is null or empty,
                // and enables OK; in ask mode mNeedToAsk is still true, so OK retries the import,
                // otherwise OK closes the dialog.
                String message = result.ex.getMessage();
                messageTV.setText(TextUtils.isEmpty(message) ? result.ex.toString() : message);

                mIsButtonsEnabled = true;
                mOkButton.setEnabled(mIsButtonsEnabled);
            }
            // Sent for both outcomes, so the activity learns of failure as well as success.
            callBack.sendActionImportDone(result.isSuccessful);
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded);
        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(KEY_DB_NAME, mDbName);
        outState.putBoolean(KEY_NEED_TO_ASK, mNeedToAsk);
        outState.putBoolean(KEY_IS_BUTTON_ENABLED, mIsButtonsEnabled);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Releases the orientation lock and the single-instance flag so a later dialog can show.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        alreadyRunning = false;
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relocks on every resume, including in ask mode before the import starts; onDismiss is
        // the only place that unlocks.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starting while the flag is already set closes this instance.
        if (alreadyRunning) {
            dismiss();
        } else {
            alreadyRunning = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_queue_sync_progress_ok_button) {
            // In ask mode OK is the confirmation; both buttons are disabled first so the import
            // cannot be triggered twice.
            if (mNeedToAsk) {
                mIsButtonsEnabled = false;
                mCancelButton.setEnabled(false);
                mOkButton.setEnabled(mIsButtonsEnabled);
                startImporting();
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.dialog_queue_sync_progress_cancel_button) {
            dismiss();
        }
    }

    private void startImporting() {
        // Locked before starting so the activity does not rotate while the import runs.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        mDataHolder.starImport();
    }

    /**
     * Lets the ViewModel receive the database name in its constructor; each create call builds a
     * new QueueSyncImportData from the stored name.
     */
    private static class MyFactory extends ViewModelProvider.NewInstanceFactory {

        private final String mDbName;

        MyFactory(String dbName) {
            mDbName = dbName;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new QueueSyncImportData(mDbName);
        }
    }
}
