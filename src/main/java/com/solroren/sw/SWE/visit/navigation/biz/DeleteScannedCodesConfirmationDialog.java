/*
 * Confirmation dialog for deleting scanned codes that reports the user's choice through an
 * activity-scoped ViewModel rather than a listener. The host subscribes through onDeleteAction,
 * pressing delete posts the stored activity id to it, and cancel just dismisses the dialog.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.module.ActionLiveData;

public class DeleteScannedCodesConfirmationDialog extends DialogFragment {
    private static final String BUNDLE_ACTIVITY_ID = "BUNDLE_ACTIVITY_ID";
    public static final String DELETE_SCANNED_CODES_CONFIRMATION_DIALOG_TAG = "DELETE_SCANNED_CODES_CONFIRMATION_DIALOG.TAG";

    /**
     * Replaced from the arguments in onCreateDialog; the empty default holds only before that
     * call.
     */
    private String mActivityId = "";

    private DeleteScannedCodesDialogCallBackViewModel mActionCallback;

    /**
     * The id goes into the arguments bundle so that it survives fragment recreation.
     */
    public static DeleteScannedCodesConfirmationDialog getInstance(String aActivityId) {
        DeleteScannedCodesConfirmationDialog dialog = new DeleteScannedCodesConfirmationDialog();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_ACTIVITY_ID, aActivityId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        mActivityId = arguments.getString(BUNDLE_ACTIVITY_ID);
        // Scoped to the activity, so the dialog and its host get the same ViewModel instance and
        // the same live data.
        mActionCallback = new ViewModelProvider(getActivity()).get(DeleteScannedCodesDialogCallBackViewModel.class);
        return new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRoundedRedPositive)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.biz_activities_delete_scanned_codes_confirmation_text)
                .setPositiveButton(R.string.label_delete, (dialog, which) -> mActionCallback.mOnDeleteCodes.doAction(mActivityId))
                .setNegativeButton(R.string.button_cancel, (dialog, which) -> dismiss())
                .create();
    }

    /**
     * Shared channel between the dialog and its host; the live data is private, so hosts can
     * subscribe only through onDeleteAction.
     */
    public static class DeleteScannedCodesDialogCallBackViewModel extends ViewModel {
        private ActionLiveData<String> mOnDeleteCodes = new ActionLiveData<>();

        /**
         * Registers the observer through observeAndRemoveObserver for the given lifecycle owner;
         * the value delivered is the dialog's activity id.
         */
        public void onDeleteAction(LifecycleOwner aLifecycleOwner, Observer<String> aObserver) {
            mOnDeleteCodes.observeAndRemoveObserver(aLifecycleOwner, aObserver);
        }

    }
}
