/*
 * Lets the user choose one database on a sync server. The list request runs in the fragment-scoped
 * SyncDbModelHolder, so it starts only once per dialog and its result reaches the dialog again
 * after recreation; a loading view shows until then. A result fills a single-choice list or shows
 * an error text. A certificate failure goes to the activity instead, and the dialog closes.
 * Checking an item enables OK, which records the try time for that database and sends its name
 * through the activity-scoped DbListCallback.
 */
package com.solroren.sw.module.synchronization.queue_sync.queue_sync_db_list;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.sw.corelib.module.ActionLiveData;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.swe.sync.exceptions.CertificateException;
import com.solroren.swe.sync.utils.Url;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLException;

public class ServerDbListDialog extends DialogFragment {
    public static final String TAG = "queue_sync_db_list.ServerDbListDialog";

    private static final String KEY_SERVER_URL = "KEY_SERVER_URL";
    private static final String KEY_PORT = "KEY_PORT";
    private static final String KEY_SELECTED_POSITION = "KEY_SELECTED_POSITION";

    /**
     * Marks no selection; while it holds, the OK button stays disabled.
     */
    private static final int NO_ITEM_SELECTED = -1;

    /**
     * Modes for setVisibility, each showing only one of: the loading view, the list with its
     * dividers, or the error text.
     */
    private static final int VISIBLE_LOADING = 1;
    private static final int VISIBLE_LIST = 2;
    private static final int VISIBLE_ERROR = 3;


    private Url mServerUrl;
    private int mPort;

    private ListView mListView;
    private View mLoadingHolder;
    private TextView mError;
    private View mLvTopDivider;
    private View mLvBottomDivider;

    /**
     * Index of the checked row in the adapter; saved and restored so the choice survives
     * recreation.
     */
    private int mCheckedPosition = NO_ITEM_SELECTED;

    public static ServerDbListDialog getInstance(Url serverUrl) {
        ServerDbListDialog dialog = new ServerDbListDialog();
        Bundle args = new Bundle();
        args.putSerializable(KEY_SERVER_URL, serverUrl);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The URL comes from arguments on first creation and from saved state afterwards, where
        // the checked position is restored too.
        if (savedInstanceState == null) {
            mServerUrl = (Url) getArguments().getSerializable(KEY_SERVER_URL);
        } else {
            mServerUrl = (Url) savedInstanceState.getSerializable(KEY_SERVER_URL);
            mCheckedPosition = savedInstanceState.getInt(KEY_SELECTED_POSITION);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        SyncDbModelHolder modelHolder = new ViewModelProvider(this).get(SyncDbModelHolder.class);
        // Activity-scoped, so the host activity observes selection and certificate errors through
        // this same instance.
        DbListCallback callBack = new ViewModelProvider(getActivity()).get(DbListCallback.class);

        // The ViewModel outlives recreation, so this check prevents a second request;
        // MutableLiveData hands its latest value to the new observer below, so a finished result
        // shows again at once.
        if (!modelHolder.isStartedToInit()) {
            modelHolder.initDbList(mServerUrl);
        }

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_queue_sync_db_list, null);

        mLvTopDivider = view.findViewById(R.id.dialog_queue_sync_db_header_divider);
        mLvBottomDivider = view.findViewById(R.id.dialog_queue_sync_db_footer_divider);

        mListView = view.findViewById(R.id.dialog_queue_sync_db_list_list_view);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setDivider(null);

        mLoadingHolder = view.findViewById(R.id.dialog_queue_sync_db_list_loading_holder);
        mError = view.findViewById(R.id.dialog_queue_sync_db_list_error);

        // Loading is the starting state; the observer switches to list or error when a result
        // arrives.
        setVisibility(VISIBLE_LOADING);

        modelHolder.observeOnDbList(this, result -> {
            if (result.ex == null) {
                setDbList(result.dbList);
            } else if (result.ex instanceof CertificateException) {
                callBack.mOnCertificateError.doAction((CertificateException) result.ex);
                dismiss();
            } else {
                parseError(result.ex);
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(getContext(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setNegativeButton(android.R.string.cancel, (dialog1, which) -> {
                    // Interrupts a request still running before closing.
                    modelHolder.cancelIniting();
                    dismiss();
                })
                .setPositiveButton(android.R.string.ok, (dialog1, which) -> selectDB(callBack, mCheckedPosition))
                .setCancelable(false)
                .create();

        // The positive button can only be reached once the dialog is shown, so its initial state
        // is set here; a restored position such as 2 starts it enabled, otherwise it starts
        // disabled.
        dialog.setOnShowListener(dialog12 -> ((AlertDialog) dialog12).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(mCheckedPosition != NO_ITEM_SELECTED));

        mListView.setOnItemClickListener((parent, view1, position, id) -> {
            ((CheckedTextView) view1).setChecked(true);
            mCheckedPosition = position;
            // getButton returns null until the dialog has built its buttons, hence the check.
            Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (button != null) {
                button.setEnabled(position != NO_ITEM_SELECTED);
            }
        });

        dialog.setView(view);
        return dialog;
    }

    private void selectDB(DbListCallback callBack, int position) {
        // The name is the adapter's item at the checked index; OK is only enabled after a row was
        // checked, so the position is a real row here.
        String dbName = mListView.getAdapter().getItem(position).toString();
        // Locale.US keeps the stored timestamp in ASCII digits whatever the device locale.
        SyncSettingsUtils.setLastSyncTryDate(dbName,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));

        callBack.mOnDbSelect.doAction(dbName);
        dismiss();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable(KEY_SERVER_URL, mServerUrl);
        mListView.onSaveInstanceState();
        outState.putInt(KEY_SELECTED_POSITION, mCheckedPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Switches between the three modes; the list dividers always follow the list's visibility, and
     * an unknown value changes nothing.
     */
    private void setVisibility(int visibility) {
        switch (visibility) {
            case VISIBLE_LOADING:
                mListView.setVisibility(View.GONE);
                mLvTopDivider.setVisibility(View.GONE);
                mLvBottomDivider.setVisibility(View.GONE);
                mLoadingHolder.setVisibility(View.VISIBLE);
                mError.setVisibility(View.GONE);
                break;
            case VISIBLE_LIST:
                mListView.setVisibility(View.VISIBLE);
                mLvTopDivider.setVisibility(View.VISIBLE);
                mLvBottomDivider.setVisibility(View.VISIBLE);
                mLoadingHolder.setVisibility(View.GONE);
                mError.setVisibility(View.GONE);
                break;
            case VISIBLE_ERROR:
                mListView.setVisibility(View.GONE);
                mLvTopDivider.setVisibility(View.GONE);
                mLvBottomDivider.setVisibility(View.GONE);
                mLoadingHolder.setVisibility(View.GONE);
                mError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty list is shown as an error, not as an empty list; otherwise a saved checked
     * position is re-applied, since a new adapter starts unchecked.
     */
    private void setDbList(List<String> dbList) {
        if (dbList == null || dbList.isEmpty()) {
            setError(getString(R.string.label_sync_no_available_db));

        } else {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                    R.layout.list_item_single_choice, android.R.id.text1, dbList);

            setVisibility(VISIBLE_LIST);

            mListView.setAdapter(adapter);
            if (mCheckedPosition != NO_ITEM_SELECTED) {
                mListView.setItemChecked(mCheckedPosition, true);
            }
        }
    }

    private void setError(String errorMessage) {
        setVisibility(VISIBLE_ERROR);
        mError.setText(errorMessage);
    }

    /**
     * Maps common failures to fixed messages: ConnectException and UnknownHostException as no
     * connection, SSLException as an SSL error, MalformedURLException as a URL error naming the
     * server URL; others use their own message.
     */
    private void parseError(Throwable throwable) {
        String errorMessage;

        if (throwable instanceof ConnectException ||
                throwable instanceof UnknownHostException) {
            errorMessage = getString(R.string.label_sync_error_no_connection);
        } else if (throwable instanceof SSLException) {
            errorMessage = getString(R.string.label_sync_error_ssl_error);
        } else if (throwable instanceof MalformedURLException) {
            errorMessage = String.format(getString(R.string.label_sync_error_url_error),
                    mServerUrl.toString());
        } else {
            errorMessage = throwable.getMessage();
        }

        // Falls back to toString when the chosen message is null or empty, so the error text is
        // never blank.
        setError(TextUtils.isEmpty(errorMessage) ? throwable.toString() : errorMessage);
    }

    /**
     * Shared between the dialog and its activity; the fields are package-visible so the dialog can
     * fire them with doAction, while outside code subscribes through the observe methods.
     */
    public static class DbListCallback extends ViewModel {
        ActionLiveData<String> mOnDbSelect = new ActionLiveData<>();
        ActionLiveData<CertificateException> mOnCertificateError = new ActionLiveData<>();

        public void observeOnSelectDb(LifecycleOwner lifecycleOwner, Observer<String> observer) {
            mOnDbSelect.observe(lifecycleOwner, observer);
        }

        public void observeOnCertificateError(LifecycleOwner lifecycleOwner, Observer<CertificateException> observer) {
            mOnCertificateError.observe(lifecycleOwner, observer);
        }
    }
}
