/*
 * Shows a dialog with a working title and a fixed layout while DbUpdater upgrades the database.
 * When the upgrade reports completion, the dialog dismisses itself and passes true through
 * ActionCallback. ActionCallback is held by the hosting activity, so the activity can observe the
 * result after the dialog is gone. Callers create the dialog through getInstance and can use TAG
 * when showing it.
 */
package com.solroren.sw.module.login.check_update_db;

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

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.module.ActionLiveData;

public class UpdateDbFragment extends DialogFragment {

    public static final String TAG = "UpdateDbFragment";

    public static UpdateDbFragment getInstance() {
        return new UpdateDbFragment();
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // This view model is scoped to the fragment, so the running upgrade and its pending result
        // survive a recreation of the dialog.
        DbUpdater updateVM = new ViewModelProvider(this).get(DbUpdater.class);
        // This one is scoped to the activity, so it is the same instance the activity observes,
        // and it outlives this dialog.
        ActionCallback actionCallback = new ViewModelProvider(requireActivity()).get(ActionCallback.class);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style._AlertDialogThemeRounded);
        builder.setTitle(com.solroren.sw.module.login.R.string.label_dialog_zip_files_working);
        builder.setView(com.solroren.sw.module.login.R.layout.dialog_update_db);
        // The posted value is ignored; any emission counts as completion.
        updateVM.observOnCheckUpdateComple(this, isDone -> {
            dismiss();
            // This reaches the private field directly because ActionCallback is nested in this
            // class. The observer dismisses the dialog first and then notifies the activity.
            actionCallback.mCallBack.doAction(true);
        });
        return builder.create();
    }


    /**
     * Relays a single Boolean result from the dialog to whoever observes it in the activity's
     * scope.
     */
    public static class ActionCallback extends ViewModel {
        //region Internal fields
        private final ActionLiveData<Boolean> mCallBack = new ActionLiveData<>();
        //endregion

        //region Methods
        public void observe(LifecycleOwner owner, Observer<Boolean> observer) {
            mCallBack.observe(owner, observer);
        }
        //endregion
    }
}
