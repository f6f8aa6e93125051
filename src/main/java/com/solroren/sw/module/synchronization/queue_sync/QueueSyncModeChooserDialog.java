/*
 * Shows a dialog with three choices for queued import packages (import, sync and import, or
 * cancel) and forwards each click into an activity-scoped ViewModel whose three ActionLiveData
 * streams the host observes. Because the ViewModel comes from the activity's provider, any
 * observer registered through the same activity gets the same instance the buttons write into.
 */
package com.solroren.sw.module.synchronization.queue_sync;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.module.ActionLiveData;
import com.solroren.sw.module.synchronization.R;

public class QueueSyncModeChooserDialog extends DialogFragment {
    public static final String TAG = "QueueSyncModeChooserDialog.tag";
    private SyncModeDialogActionCallback mActionCallBack;

    public static QueueSyncModeChooserDialog getInstance() {
        return new QueueSyncModeChooserDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.frg_queue_available_import_packages, null);
        Button import_packages = view.findViewById(R.id.frg_queue_btn_import);
        Button sync_and_import = view.findViewById(R.id.frg_queue_btn_sync_and_import);
        Button cancel = view.findViewById(R.id.frg_queue_btn_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_available_import_packages_dialog_)
                .setView(view);
        // Scoped to the activity rather than this fragment, so the callback instance outlives the
        // dialog and is shared with any code that calls ViewModelProviders.of on the same
        // activity; it is fetched before the listeners below can fire.
        mActionCallBack = ViewModelProviders.of(getActivity()).get(QueueSyncModeChooserDialog.SyncModeDialogActionCallback.class);
        // Import and sync-and-import only emit true and leave the dialog open; closing it is left
        // to whoever observes these streams.
        import_packages.setOnClickListener(v -> mActionCallBack.mOnImportClicked.doAction(true));
        sync_and_import.setOnClickListener(v -> mActionCallBack.mOnSyncAndImportClicked.doAction(true));
        // Cancel is the only button that dismisses here, and it does so before emitting on the
        // dismiss stream.
        cancel.setOnClickListener(v -> {
            dismiss();
            mActionCallBack.mOnDismissDialog.doAction(true);
        });
        return builder.create();
    }

    /**
     * The three click streams are private, so outside code can only subscribe through the methods
     * below, each binding an observer to the given lifecycle owner.
     */
    public static class SyncModeDialogActionCallback extends ViewModel {
        private ActionLiveData<Boolean> mOnImportClicked = new ActionLiveData<>();
        private ActionLiveData<Boolean> mOnSyncAndImportClicked = new ActionLiveData<>();
        private ActionLiveData<Boolean> mOnDismissDialog = new ActionLiveData<>();

        public void onImportAction(LifecycleOwner owner, Observer<Boolean> onActionImport) {
            mOnImportClicked.observe(owner, onActionImport);
        }

        public void onSyncAndImportAction(LifecycleOwner owner, Observer<Boolean> onSyncAndImport) {
            mOnSyncAndImportClicked.observe(owner, onSyncAndImport);
        }

        public void onDismissAction(LifecycleOwner owner, Observer<Boolean> onClick) {
            mOnDismissDialog.observe(owner, onClick);
        }
    }
}
