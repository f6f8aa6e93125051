/*
 * The Builder fills the fragment's fields directly, and its show() displays the dialog and then
 * wires the loader to it. It passes the loader the fragment's main-thread handler, registers the
 * completion and cancel listeners, and forces a load. Both listeners go through finish, which
 * closes the dialog and then calls the listener's matching callback. A user cancel marks the
 * loader cancelled and cancels its load. Loader, listener and message are plain fields, so a
 * fragment recreated by the system has none of them.
 */
package com.solroren.sw.SWE.dialogs.progress;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * Support-library twin of module.global.dialog.progress.TaskProgressDialogFragment.
 * Progress dialog that runs an {@link AsyncTaskLoaderAbs}, shows the messages and progress it
 * publishes, closes when it finishes or is cancelled and then tells the {@link ITaskLoaderListener}.
 */
public class TaskProgressDialogFragment extends DialogFragment {
    /**
     * The fragment manager tag under which the dialog is shown.
     */
    private static final String TAG = "TaskProgressDialogFragment";

    private AsyncTaskLoaderAbs mLoader;
    private ITaskLoaderListener mListener;
    private String mMessage;

    /**
     * Bound to the main looper, so messages the loader posts from another thread are handled on
     * the UI thread; returning true marks them handled.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        ProgressDialog dialog = (ProgressDialog) getDialog();
        if (msg.what == AsyncTaskLoaderAbs.MSG_MESSAGE) {
            // The message is kept even without a dialog, so onCreateDialog can show the latest
            // one.
            mMessage = AsyncTaskLoaderAbs.getMessageValue(msg);
            if (dialog != null) dialog.setMessage(mMessage);
        } else if (msg.what == AsyncTaskLoaderAbs.MSG_PROGRESS && dialog != null) {
            dialog.setProgress(AsyncTaskLoaderAbs.getProgressValue(msg));
        }
        return true;
    });

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireContext());
        dialog.setMessage(mMessage);
        dialog.setIndeterminate(true);
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // The loader is null when the system created the fragment without the Builder.
        if (mLoader != null) {
            mLoader.setCancelled(true);
            mLoader.cancelLoad();
        }
    }

    private void finish(boolean cancelled, Object result) {
        // The isAdded check skips the dismiss when the fragment is not added, and allowing state
        // loss avoids an exception when the load ends after the state is saved.
        if (isAdded()) dismissAllowingStateLoss();
        // Without a listener the dialog just closes.
        if (mListener == null) return;
        if (cancelled) mListener.onCancelLoad();
        else mListener.onLoadFinished(result);
    }

    public static class Builder {
        private final FragmentActivity mActivity;
        /**
         * Each Builder holds one fragment, so calling show() twice shows the same instance again.
         */
        private final TaskProgressDialogFragment mFragment = new TaskProgressDialogFragment();

        public Builder(FragmentActivity activity, AsyncTaskLoaderAbs loader, String message) {
            mActivity = activity;
            mFragment.mLoader = loader;
            mFragment.mMessage = message;
        }

        public Builder setCancellable(boolean cancellable) {
            mFragment.setCancelable(cancellable);
            return this;
        }

        public Builder setTaskLoaderListener(ITaskLoaderListener listener) {
            mFragment.mListener = listener;
            return this;
        }

        /** Shows the dialog and starts the loader. */
        public TaskProgressDialogFragment show() {
            TaskProgressDialogFragment fragment = mFragment;
            AsyncTaskLoaderAbs loader = fragment.mLoader;
            // The show transaction is committed asynchronously, and the loader is started right
            // after.
            fragment.show(mActivity.getSupportFragmentManager(), TAG);
            loader.setHandler(fragment.mHandler);
            loader.registerListener(0, (l, data) -> fragment.finish(false, data));
            loader.registerOnLoadCanceledListener(l -> fragment.finish(true, null));
            // forceLoad starts the load even when no content change has been reported.
            loader.forceLoad();
            return fragment;
        }
    }
}
