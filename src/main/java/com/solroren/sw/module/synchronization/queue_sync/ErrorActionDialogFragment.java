/*
 * Shows an error message in a dialog with OK and Cancel, and on OK posts the error tag given at
 * creation to a ViewModel scoped to the activity. getInstace stores the message and tag as
 * arguments, onCreate restores them from the arguments or from saved state, and onCreateDialog
 * builds the dialog. The ViewModel always sits under the fixed key TAG, so one activity shares a
 * single instance across all these dialogs.
 */
package com.solroren.sw.module.synchronization.queue_sync;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.module.ActionLiveData;
import com.solroren.sw.module.synchronization.R;

/**
 * A dialog that shows an error and reports the positive answer
 *
 */
public class ErrorActionDialogFragment extends DialogFragment {
    public static final String TAG = "queue_sync.ErrorActionDialogFragment";
    private static final String ARGS_ERROR_MSG = "ARGS_ERROR_MSG";
    private static final String ARGS_ERROR_TAG = "ARGS_ERROR_TAG";

    private String mErrorMsg;
    private String mErrorTag;

    /**
     * errorTag is the value the observer receives on OK, so distinct tags let one observer tell
     * errors apart.
     */
    public static ErrorActionDialogFragment getInstace(String errorMsg, String errorTag) {
        ErrorActionDialogFragment errorActionDialog = new ErrorActionDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_ERROR_MSG, errorMsg);
        args.putString(ARGS_ERROR_TAG, errorTag);
        errorActionDialog.setArguments(args);
        return errorActionDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First creation reads the arguments; after recreation the values come from
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            mErrorMsg = getArguments().getString(ARGS_ERROR_MSG);
            mErrorTag = getArguments().getString(ARGS_ERROR_TAG);
        } else {
            mErrorMsg = savedInstanceState.getString(ARGS_ERROR_MSG);
            mErrorTag = savedInstanceState.getString(ARGS_ERROR_TAG);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // With the fixed TAG key, every dialog of this class in the activity posts to one
        // LiveData.
        ErrorActionDialogCallBackViewModel viewModel = ViewModelProviders.of(getActivity())
                .get(ErrorActionDialogFragment.TAG, ErrorActionDialogCallBackViewModel.class);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(mErrorMsg);
        builder.setPositiveButton(R.string.label_ok, (dialogInterface, i) -> {
            // Posts the tag, and the dialog then closes through the normal button handling.
            viewModel.mPositiveAnswer.doAction(mErrorTag);
        });
        // Cancel only dismisses and posts nothing, so the observer hears nothing.
        builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });

        builder.setCancelable(false);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(ARGS_ERROR_MSG, mErrorMsg);
        outState.putString(ARGS_ERROR_TAG, mErrorTag);
        super.onSaveInstanceState(outState);
    }

    /**
     * Carries only the tag of a positive answer, and observers register through
     * onPositiveAnswerAction.
     */
    public static class ErrorActionDialogCallBackViewModel extends ViewModel {
        private ActionLiveData<String> mPositiveAnswer = new ActionLiveData<>();

        public void onPositiveAnswerAction(LifecycleOwner owner, Observer<String> obs) {
            mPositiveAnswer.observe(owner, obs);
        }
    }
}
