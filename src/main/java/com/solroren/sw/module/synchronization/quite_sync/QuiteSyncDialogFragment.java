/*
 * Shows a non-cancelable, retained dialog that starts and displays a quiet sync run by
 * QuiteSyncModel, a ViewModel scoped to this fragment. The model's step observer (0 to 4) picks
 * the message, enables OK and advances a progress bar in animated 14-point steps. From step 2 it
 * also watches connectivity and per-task status changes, mapping each SyncTaskStatus to a label.
 * Success (step 4 or a Done task) sets mShowMax, so the next animation runs to 100 and then closes
 * the dialog as OK does. The last step, task status and message go into the saved Bundle, so a
 * recreated view restores them without starting the sync again.
 */
package com.solroren.sw.module.synchronization.quite_sync;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.StateQuietSync;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.swe.sync.ie.enums.SyncTaskStatus;

import java.net.ConnectException;

public class QuiteSyncDialogFragment extends DialogFragment {

    public static final String TAG = "QuiteSyncDialogFragment";
    public static final String QUITE_SYNC_STATUS = "quiteSyncStatus";
    public static final String LAST_SYNC_STATE = "lastSyncState";
    public static final String[] NEEDED_PERMISSION_TO_QUITE_SYNC = new String[]{Manifest.permission.READ_PHONE_STATE};
    private static final int MAX_PROGRESS = 100;
    /**
     * Each progress call adds this much: seven steps reach 98, and an eighth would ask for 112,
     * which ProgressBar clamps to its max of 100.
     */
    private static final int PROGRESS_STEP = 14;
    private static final int ANIMATION_DURATION = 1500;
    private static final String LAST_SHOWN_MESSAGE = "lastShownMessage";
    /**
     * Last task status shown, so a repeated status updates the text without advancing the bar
     * again.
     */
    SyncTaskStatus mLastTask = null;
    /**
     * -1 means no step has been seen yet, so the first step 0 always advances the bar.
     */
    int mLastStep = -1;
    private TextView mMsgView;
    private TextView mMsgErrorView;
    private ProgressBar mProgressBar;
    private Button mOkButton;
    private QuiteSyncModel mModel;
    /**
     * Once true, every progress call animates to MAX_PROGRESS and the animation's end listener
     * closes the dialog.
     */
    private boolean mShowMax = false;
    /**
     * String resource id of the last normal message, null until one is shown; it is saved and
     * reapplied by initMessageView.
     */
    private Integer mLastShownMessage;


    /**
     * Not cancelable, so only OK or automatic completion closes it; retained, so the instance and
     * its fields survive a configuration change.
     */
    public static QuiteSyncDialogFragment getInstance(){
        QuiteSyncDialogFragment frgDialog = new QuiteSyncDialogFragment();
        frgDialog.setCancelable(false);
        frgDialog.setRetainInstance(true);
        return frgDialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.frg_dialog_quite_sync, null);
        // initDialog must run first because observeData disables mOkButton and the observers write
        // to the views.
        initDialog(view);
        observeData();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Returns the same ViewModel instance that observeData already fetched for this fragment.
        mModel = ViewModelProviders.of(this).get(QuiteSyncModel.class);

        // Only a fresh start launches the sync; on recreation the model already owns the run and
        // just the display state is reloaded.
        if (savedInstanceState == null) {
            mModel.doSync();
        }else {
            mLastTask = (SyncTaskStatus) savedInstanceState.get(LAST_SYNC_STATE);
            mLastStep = savedInstanceState.getInt(QUITE_SYNC_STATUS);
            if (savedInstanceState.containsKey(LAST_SHOWN_MESSAGE)) {
                mLastShownMessage = savedInstanceState.getInt(LAST_SHOWN_MESSAGE);
            }
            initMessageView();
        }
    }

    private void initDialog(View view){
        mMsgView = view.findViewById(R.id.frg_dialog_quite_sync_msg);
        mMsgErrorView = view.findViewById(R.id.frg_dialog_quite_sync_msg_error);
        mProgressBar = view.findViewById(R.id.frg_dialog_quite_sync_progress_bar);
        mProgressBar.setMax(MAX_PROGRESS);
        mOkButton = view.findViewById(R.id.frg_dialog_quite_sync_ok_button);
        mOkButton.setOnClickListener(v -> pressOKButton());

        mMsgView.setVisibility(View.GONE);
        mMsgErrorView.setVisibility(View.GONE);
    }

    private void initMessageView() {
        // Reapplies the saved message only if one exists and the message view still has no text,
        // so it never overwrites text an observer has already set.
        if(mLastShownMessage != null && (mMsgView.getText() == null || mMsgView.getText().toString().isEmpty())){
            mMsgView.setVisibility(View.VISIBLE);
            mMsgView.setText(mLastShownMessage);
        }
    }

    public void pressOKButton() {
        mModel.setQuiteSyncState(StateQuietSync.NotNeed);
        dismiss();
    }

    private void observeData() {
        mModel = ViewModelProviders.of(this).get(QuiteSyncModel.class);
        // OK stays disabled until step 3 (error), step 4 (success) or a Done task.
        mOkButton.setEnabled(false);
        mModel.setStepObs(getViewLifecycleOwner(), steps -> {
            switch (steps) {
                case 0:
                    // The bar moves only on a new step, so a step redelivered after recreation
                    // (for example 0 with mLastStep 0) re-shows its text without advancing.
                    showMessageAndUpdateProgress(R.string.label_quite_sync_checking_data, steps != mLastStep);
                    break;
                case 1:
                    showMessageAndUpdateProgress(R.string.label_quite_sync_prepare_data_to_sync, steps != mLastStep);

                    // Once data preparation starts, progress observers registered under the view's
                    // lifecycle owner are detached.
                    if (mModel.getProgressObs().hasObservers()){
                        mModel.getProgressObs().removeObservers(getViewLifecycleOwner());
                    }

                    break;
                case 2:
                    // A false connection value replaces the message with an error line; true does
                    // nothing here.
                    mModel.getNetworkConnectionObs().observe(getViewLifecycleOwner(), isConnected -> {
                        if(!isConnected){
                            showErrorMessage(getString(R.string.label_quite_sync_checking_data));
                        }
                    });
                    // Task-state updates are only observed from step 2 onward.
                    onTaskStateChanged();
                    break;
                case 3:
                    // On failure OK becomes the only way out, because the dialog is not
                    // cancelable.
                    mOkButton.setEnabled(true);
                    showErrorMessage();
                    break;
                case 4:
                    mOkButton.setEnabled(true);
                    // Success: mShowMax makes the bar animate to 100, and the dialog then
                    // closes itself as OK does.
                    mModel.saveSyncDate();
                    mShowMax = true;
                    progress(PROGRESS_STEP);
                    break;
            }
            // Recorded after handling, so the comparisons above see the previous step.
            mLastStep = steps;
        });
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // The model reads back its own entries first; the model's initStepDone is then called
            // only when the saved step was 0 or 1, while steps 2 to 4 and the unseen value -1 skip
            // it.
            mModel.restoreState(savedInstanceState);
            int lastStep = savedInstanceState.getInt(QUITE_SYNC_STATUS);
            if (lastStep == 0 || lastStep == 1) {
                mModel.initStepDone();
            }
        }
    }

    private void onTaskStateChanged(){
        mModel.onTaskStateChangeObs(getViewLifecycleOwner(), taskUuid -> {
            // Task updates are ignored while the connection is unknown (null) or false, so labels
            // change only while online.
            if (mModel.getNetworkConnectionObs().getValue() == null || !mModel.getNetworkConnectionObs().getValue()) {
                return;
            }
            DbQueueSync.SyncTaskModel syncTaskModel = mModel.getSyncInfo(taskUuid);
            if(syncTaskModel != null){
                // A task with an error tag is skipped entirely: no text, no progress, and
                // mLastTask is left unchanged.
                if (TextUtils.isEmpty(syncTaskModel.mErrorTag)) {
                    // Statuses not listed below keep this registering label.
                    int labelResId = R.string.label_quite_sync_registering_db;
                    switch (syncTaskModel.getSyncStatus()) {
                        case Exported:
                            labelResId = R.string.label_queue_sync_task_exporting;
                            break;
                        case Sending:
                            labelResId = R.string.label_queue_sync_task_sending;
                            break;
                        case Sent:
                            labelResId = R.string.label_queue_sync_task_sent;
                            break;
                        case Loading:
                            labelResId = R.string.label_queue_sync_task_loading;
                            break;
                        case Loaded:
                            labelResId = R.string.label_queue_sync_task_loaded;
                            break;
                        case Done:
                            labelResId = R.string.label_quite_sync_registering_db;
                            // Set before showMessageAndUpdateProgress, so if the status is new
                            // (for example Loaded to Done) that call animates to 100 and the end
                            // listener closes the dialog.
                            mShowMax = true;
                            mOkButton.setEnabled(true);
                            break;
                    }
                    showMessageAndUpdateProgress(labelResId, mLastTask != syncTaskModel.getSyncStatus());
                    mLastTask = syncTaskModel.getSyncStatus();
                }
            }else{
                // A missing task model still shows the registering label and always advances the
                // bar.
                showMessageAndUpdateProgress(R.string.label_quite_sync_registering_db, true);
            }
        });
    }

    private void showErrorMessage() {
        Throwable error = mModel.getError();
        // A ConnectException gets a fixed text, any other error with a message shows that message,
        // and a null error or null message falls back to the default text.
        if (error instanceof ConnectException) {
            showErrorMessage(getString(R.string.label_connect_error_message));
        } else if (error != null && error.getMessage() != null) {
            showErrorMessage(error.getMessage());
        } else {
            showErrorMessage(getString(R.string.label_default_error_message));
        }
    }

    private void showMessageAndUpdateProgress(Integer stringResID, boolean isUpdateProgress){
        mMsgView.setVisibility(View.VISIBLE);
        mMsgErrorView.setVisibility(View.GONE);
        mMsgView.setText(stringResID);
        // Kept so onSaveInstanceState can store the id of the message now on screen.
        mLastShownMessage = stringResID;
        if(isUpdateProgress){
            progress(PROGRESS_STEP);
        }
    }

    /**
     * Error text replaces the normal message view but is not saved in the Bundle, so after
     * recreation only the last normal message comes back.
     */
    public void showErrorMessage(String msg){
        mMsgView.setVisibility(View.GONE);
        mMsgErrorView.setVisibility(View.VISIBLE);
        mMsgErrorView.setText(msg);
    }

    @Override
    public void onDestroyView() {

        Dialog dialog = getDialog();
        // Keep the retained dialog from being dismissed together with its view
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    public void progress(int step){
        // Animates the bar's progress property from its current value; for example, at 28 with
        // step 14 it goes to 42 over 1500 ms, or straight to 100 once mShowMax is set.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mProgressBar, "progress",
                mProgressBar.getProgress(), mShowMax ? MAX_PROGRESS : mProgressBar.getProgress() + step);
        objectAnimator.setDuration(ANIMATION_DURATION);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Returns early when the fragment has no FragmentManager, so the dialog is not
                // dismissed while detached.
                if(getFragmentManager() == null) return;
                // Closes as OK does (the quiet sync is no longer needed) only once the bar has
                // actually reached 100 with mShowMax set.
                if(mShowMax && mProgressBar.getProgress() == MAX_PROGRESS){
                    pressOKButton();
                }
            }
        });
        objectAnimator.start();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The model writes its entries into the same Bundle that onViewStateRestored later passes
        // back to restoreState.
        mModel.saveState(outState);

        // Written only when set; on restore a missing key reads back as null, and the shown
        // message uses containsKey for the same reason.
        if(mLastTask != null) {
            outState.putSerializable(LAST_SYNC_STATE, mLastTask);
        }
        outState.putInt(QUITE_SYNC_STATUS, mLastStep);
        if (mLastShownMessage != null) {
            outState.putInt(LAST_SHOWN_MESSAGE, mLastShownMessage);
        }
    }
}
