/*
 * Non-cancelable progress dialog that runs one queue sync export and passes its outcome on to the
 * hosting activity. The launch parameters come from the arguments set in getInstance, or from
 * saved state after the fragment is recreated; onCreate passes them to MyFactory, so a
 * QueueSyncExportDialogModel is built only when this fragment has no model yet. Progress and
 * outcomes arrive through the View methods here, which update the views and republish done,
 * blocked and error on QueueExportDialogCallBackViewModel. That ViewModel is scoped to the
 * activity, so its observers are still there after the dialog is dismissed.
 */
package com.solroren.sw.module.synchronization.queue_sync.export;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.ActionLiveData;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.MvpDialogFragment;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.SyncException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class QueueSyncExportDialog extends MvpDialogFragment<QueueSyncExportDialogContract.Presenter> implements QueueSyncExportDialogContract.View {
    public static final String TAG = "QueueSyncExportDialog";

    /**
     * Bundle keys used for both the arguments and the saved instance state.
     */
    private static String ARGS_DB_NAME = "ARGS_DB_NAME";
    private static String ARGS_IS_FAST_SYNC = "ARGS_IS_FAST_SYNC";
    private static String ARGS_IS_FIRST_SYNC = "ARGS_IS_FIRST_SYNC";
    private static String ARGS_SYNC_FLAGS = "ARGS_SYNC_FLAGS";
    /**
     * Key for the OK button's enabled state, which only saved state carries.
     */
    private static String STATE_OK_BUTTON = "STATE_OK_BUTTON";

    /**
     * Scoped to the activity, so outcome events still reach the activity's observers after this
     * dialog is gone.
     */
    private QueueExportDialogCallBackViewModel mActivityCallBack;

    private Button mOkButton;

    private ProgressBar mProgressBar;
    private TextView mProgressMessage;
    private String mDbName;
    private boolean mIsFastSync, mIsFirstSync;
    private int mSyncFlags;
    /**
     * Restored from saved state, so after an export finishes the OK button stays enabled when the
     * dialog is recreated.
     */
    private boolean mIsOkButtonEnabled;

    public static QueueSyncExportDialog getInstance(String dbName, boolean isFastSync, boolean isFirstSync, int syncFlags) {
        QueueSyncExportDialog dialog = new QueueSyncExportDialog();

        Bundle args = new Bundle();
        args.putString(ARGS_DB_NAME, dbName);
        args.putBoolean(ARGS_IS_FAST_SYNC, isFastSync);
        args.putBoolean(ARGS_IS_FIRST_SYNC, isFirstSync);
        args.putInt(ARGS_SYNC_FLAGS, syncFlags);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Outcome channels shared with the activity; mOnDoneExportEx is a MutableLiveData that starts
     * at false and keeps its last value, so an observer that registers after completion still
     * receives true.
     */
    public static class QueueExportDialogCallBackViewModel extends ViewModel {

        private ActionLiveData<Boolean> mOnDoneExport = new ActionLiveData<>();
        private ActionLiveData<Boolean> mOnBlockedExport = new ActionLiveData<>();

        private MutableLiveData<Boolean> mOnDoneExportEx = new MutableLiveData<>(false);

        private ActionLiveData<Throwable> mErrorExport = new ActionLiveData<>();

        public void onDoneAction(LifecycleOwner lifecycleOwner, Observer<Boolean> observer) {
            mOnDoneExport.observe(lifecycleOwner, observer);
        }

        public void onDoneExAction(LifecycleOwner lifecycleOwner, Observer<Boolean> observer) {
            mOnDoneExportEx.observe(lifecycleOwner, observer);
        }

        public void onBlockedAction(LifecycleOwner lifecycleOwner, Observer<Boolean> observer) {
            mOnBlockedExport.observe(lifecycleOwner, observer);
        }

        public void onErrorAction(LifecycleOwner lifecycleOwner, Observer<Throwable> observer) {
            mErrorExport.observe(lifecycleOwner, observer);
        }
    }

    /**
     * create ignores modelClass and always builds a QueueSyncExportDialogModel from the stored
     * launch parameters, so this factory only serves that class.
     */
    private static class MyFactory extends ViewModelProvider.NewInstanceFactory {
        private String mDbName;
        private boolean mIsFastSync;
        private boolean mIsFirstSync;
        private int mSyncFlags;

        MyFactory(String dbName, boolean isFastSync, boolean isFirstSync, int syncFlags) {
            mDbName = dbName;
            mIsFastSync = isFastSync;
            mIsFirstSync = isFirstSync;
            mSyncFlags = syncFlags;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new QueueSyncExportDialogModel(mDbName, mIsFastSync, mIsFirstSync, mSyncFlags);
        }
    }

    @Override
    protected QueueSyncExportDialogContract.Presenter createPresenter() {
        QueueSyncExportDialogContract.Presenter presenter = new QueueSyncExportDialogPresenter();
        presenter.setView(this);
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState, QueueSyncExportDialogContract.Presenter presenter) {
        super.onCreate(savedInstanceState, presenter);
        // A first start reads the arguments; a recreated fragment reads its saved state, which
        // also holds the OK button state.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            mDbName = args.getString(ARGS_DB_NAME);
            mIsFastSync = args.getBoolean(ARGS_IS_FAST_SYNC);
            mIsFirstSync = args.getBoolean(ARGS_IS_FIRST_SYNC);
            mSyncFlags = args.getInt(ARGS_SYNC_FLAGS);
            mIsOkButtonEnabled = false;
        } else {//востанавливаемся после того как нас убили и пришли
            mDbName = savedInstanceState.getString(ARGS_DB_NAME);
            mIsFastSync = savedInstanceState.getBoolean(ARGS_IS_FAST_SYNC);
            mIsFirstSync = savedInstanceState.getBoolean(ARGS_IS_FIRST_SYNC);
            mSyncFlags = savedInstanceState.getInt(ARGS_SYNC_FLAGS);
            mIsOkButtonEnabled = savedInstanceState.getBoolean(STATE_OK_BUTTON);
        }
        // getActivity() must be non-null here; the returned ViewModel is shared with the activity
        // and its other fragments.
        mActivityCallBack = ViewModelProviders.of(getActivity()).get(QueueExportDialogCallBackViewModel.class);

        // Scoped to this fragment, so after recreation the provider returns the existing model and
        // calls MyFactory only when there is none.
        QueueSyncExportDialogContract.Model model = ViewModelProviders.of(this, new MyFactory(mDbName, mIsFastSync, mIsFirstSync, mSyncFlags)).get(QueueSyncExportDialogModel.class);
        presenter.setModel(model);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside taps cannot close it; it closes only through dismiss in onDone,
        // onBlocked, onError for one error code, or closeDialog.
        setCancelable(false);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_queue_sync_progress, null);

        mOkButton = view.findViewById(R.id.dialog_queue_sync_progress_ok_button);
        mOkButton.setEnabled(mIsOkButtonEnabled);
        mOkButton.setOnClickListener(v -> getPresenter().onOkButtonClick());

        TextView progressTitle = view.findViewById(R.id.dialog_queue_sync_progress_title);
        progressTitle.setText(getString(R.string.label_sync_exporting));
        mProgressMessage = view.findViewById(R.id.dialog_queue_sync_progress_message);
        mProgressMessage.setText(R.string.label_sync_export_files);
        mProgressBar = view.findViewById(R.id.dialog_queue_sync_progress_bar);
        // A max of 1000 matches updateProgress, which multiplies by 10, so incoming progress runs
        // from 0 to 100.
        mProgressBar.setMax(1000);

        // Called after the views are bound, since updateProgress and the outcome methods write to
        // mProgressBar, mProgressMessage and mOkButton.
        getPresenter().initData();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded);

        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(ARGS_DB_NAME, mDbName);
        outState.putBoolean(ARGS_IS_FAST_SYNC, mIsFastSync);
        outState.putBoolean(ARGS_IS_FIRST_SYNC, mIsFirstSync);
        outState.putInt(ARGS_SYNC_FLAGS, mSyncFlags);
        // Saves the button's current state, so mOkButton must already be set by onCreateDialog.
        outState.putBoolean(STATE_OK_BUTTON, mOkButton.isEnabled());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void updateProgress(double progress) {
        // The cast truncates: for example, 42.57 becomes 425 of 1000.
        int value = (int) (progress * 10);
        mProgressBar.setProgress(value);
    }

    @Override
    public void onDone() {
        // Locale.US keeps the stored date in ASCII digits whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        SyncSettingsUtils.setLastSyncTryDate(mDbName, sdf.format(Calendar.getInstance().getTime()));

        mProgressMessage.setText(R.string.label_sync_add_data_to_queue);
        mOkButton.setEnabled(true);
        dismiss();

        // The toast shows only when the automatic import preference is 0.
        if (UserPrefs.getObj().AUTOMATIC_IMPORT_OF_PACKAGES.get() == 0) {
            Toast.makeText(getContext(), R.string.label_sync_add_data_to_queue, Toast.LENGTH_SHORT).show();
        }

        // mOnDoneExportEx keeps true for observers that register later, while mOnDoneExport sends
        // the event through doAction.
        mActivityCallBack.mOnDoneExportEx.setValue(true);
        mActivityCallBack.mOnDoneExport.doAction(true);
    }

    @Override
    public void onBlocked() {
        // The activity is notified before the dialog closes.
        mActivityCallBack.mOnBlockedExport.doAction(true);
        dismiss();
    }

    @Override
    public void onError(Throwable error) {
        // FirstSyncMainDbExists closes the dialog without a message; any other error stays on
        // screen with its text and an enabled OK button. Both cases pass the error to the
        // activity.
        if (error instanceof SyncException && ((SyncException) error).code == ErrorCode.FirstSyncMainDbExists) {
            dismiss();
        } else {
            // завершаем экспорт с ошибкой
            mProgressMessage.setText(error.getMessage());
            mOkButton.setEnabled(true);
        }

        mActivityCallBack.mErrorExport.doAction(error);
    }

    @Override
    public void closeDialog() {
        dismiss();
    }

    @Override
    public LifecycleOwner getDialogLifecycle() {
        // The fragment itself is the LifecycleOwner, so observers tied to it stop when it is
        // destroyed.
        return this;
    }
}
