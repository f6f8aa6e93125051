/*
 * Shows a non-cancelable warning with a single OK button and reports the press, together with a
 * caller-chosen tag, through a ViewModel scoped to the parent fragment. The message and tag arrive
 * as arguments and are kept across recreation through saved state. The tag lets one observer tell
 * several warnings apart.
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

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.module.ActionLiveData;

public class WarningDialog extends DialogFragment {
    private static final String ARG_MSG = "ARG_MSG";
    private static final String ARG_TAG = "ARG_TAG";

    public static final String TAG = "WarningDialog";

    private String mMsg;
    private String mTag;

    public static WarningDialog getInstance(String tag, String msg){
        WarningDialog frg = new WarningDialog();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_TAG, tag);
        bundle.putString(ARG_MSG, msg);
        frg.setArguments(bundle);

        return frg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState == null){
            Bundle args = getArguments();
            mMsg = args.getString(ARG_MSG);
            mTag = args.getString(ARG_TAG);
        }else{
            mMsg = savedInstanceState.getString(ARG_MSG);
            mTag = savedInstanceState.getString(ARG_TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Taken from the parent fragment's provider, so this dialog must be shown from a child
        // fragment manager and the parent observes the same ActionCallback instance.
        final ActionCallback actionCallback = ViewModelProviders.of(getParentFragment()).get(ActionCallback.class);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style._AlertDialogThemeRounded);
        builder.setTitle(R.string.c_msg_attention);
        builder.setMessage(mMsg);
        // OK emits mTag rather than a boolean so the observer knows which warning was confirmed.
        builder.setPositiveButton(com.solroren.sw.module.synchronization.R.string.label_ok, (dialogInterface, i) -> actionCallback.mCallBack.doAction(mTag));

        // Both the dialog and the fragment are made non-cancelable, so back presses and outside
        // touches cannot close it; only OK does.
        builder.setCancelable(false);
        setCancelable(false);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(ARG_TAG, mTag);
        outState.putString(ARG_MSG, mMsg);
        super.onSaveInstanceState(outState);
    }

    public static class ActionCallback extends ViewModel{
        private ActionLiveData<String> mCallBack = new ActionLiveData<>();

        /**
         * Binds the observer to the owner's lifecycle; the stream is private, so this is the only
         * way to receive OK presses.
         */
        public void observe(LifecycleOwner owner, Observer<String> action){
            mCallBack.observe(owner, action);
        }
    }
}
