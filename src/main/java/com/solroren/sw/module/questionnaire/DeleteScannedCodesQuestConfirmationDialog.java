/*
 * Confirmation dialog for deleting scanned questionnaire codes. It reports the choice through an
 * activity-scoped view model: pressing delete pushes true into the view model's live data, which
 * reaches whoever registered through onDeleteAction; cancel only dismisses.
 */
package com.solroren.sw.module.questionnaire;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.sw.corelib.module.ActionLiveData;

public class DeleteScannedCodesQuestConfirmationDialog extends DialogFragment {

    public static final String DELETE_SCANNED_CODES_QUEST_CONFIRMATION_DIALOG_TAG = "DELETE_SCANNED_CODES_QUEST_CONFIRMATION_DIALOG.TAG";
    private DeleteScannedCodesDialogCallBackViewModel mActionCallback;

    public static DeleteScannedCodesQuestConfirmationDialog getInstance() {
        return new DeleteScannedCodesQuestConfirmationDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Scoped to the activity, so the activity and its fragments get the same instance and see
        // the delete event this dialog sends.
        mActionCallback = new ViewModelProvider(getActivity()).get(DeleteScannedCodesDialogCallBackViewModel.class);
        return new AlertDialog.Builder(getActivity(), com.solroren.sw.corelib.R.style._AlertDialogThemeRoundedRedPositive)
                .setMessage(com.solroren.sw.corelib.R.string.c_msg_attention)
                .setMessage(R.string.label_questionnaire_delete_scanned_codes_confirmation_text)
                .setPositiveButton(com.solroren.sw.corelib.R.string.label_delete, (dialog, which) -> mActionCallback.mOnDeleteCodes.doAction(true))
                .setNegativeButton(com.solroren.sw.corelib.R.string.button_cancel, (dialog, which) -> dismiss())
                .create();
    }

    public static class DeleteScannedCodesDialogCallBackViewModel extends ViewModel {
        private ActionLiveData<Boolean> mOnDeleteCodes = new ActionLiveData<>();

        /**
         * LiveData ties the observer to the owner's lifecycle and removes it when the owner is
         * destroyed.
         */
        public void onDeleteAction(@NonNull LifecycleOwner owner, @NonNull Observer<Boolean> observer) {
            mOnDeleteCodes.observe(owner, observer);
        }
    }

}
