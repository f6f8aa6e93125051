/*
 * Collects the three string resource ids, the cancelable setting, the auto-dismiss choice and the
 * button listeners. build() then creates either an OkCancelDialog or an OkCancelDialogAutoDismiss
 * and passes each setting on. Both listeners start as a shared no-op, and build() swaps any null
 * from a setter for that no-op, so the auto-dismiss wrapper never receives null.
 */
package com.solroren.sw.corelib.ui.dialog;

import android.view.View;

import androidx.annotation.StringRes;

@SuppressWarnings("unused")
public class OkCancelDialogBuilder {

    @StringRes
    private final int message;
    @StringRes
    private final int okButtonMessage;
    @StringRes
    private final int cancelButtonMessage;

    private View.OnClickListener onOkListener = defaultListener;
    private View.OnClickListener onCancelListener = defaultListener;
    private boolean cancelable = true;
    private boolean autoDismiss = false;


    /**
     * Shared no-op listener; with auto-dismiss it gives a button that only closes the dialog.
     */
    private static final View.OnClickListener defaultListener = v -> {};

    public static OkCancelDialogBuilder builder(@StringRes int message, @StringRes int okButtonMessage, @StringRes int cancelButtonMessage) {
        return new OkCancelDialogBuilder(message, okButtonMessage, cancelButtonMessage);
    }

    public OkCancelDialogBuilder(@StringRes int message, @StringRes int okButtonMessage, @StringRes int cancelButtonMessage) {
        this.message = message;
        this.okButtonMessage = okButtonMessage;
        this.cancelButtonMessage = cancelButtonMessage;
    }

    public OkCancelDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public OkCancelDialogBuilder setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public OkCancelDialogBuilder setOkButtonListener(View.OnClickListener onOkListener) {
        this.onOkListener = onOkListener;
        return this;
    }

    public OkCancelDialogBuilder setCancelButtonListener(View.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }

    public OkCancelDialog build() {

        OkCancelDialog dialog;
        // autoDismiss picks the subclass whose setters wrap each listener so that a click also
        // dismisses; otherwise a click only runs the listener and the dialog stays open.
        if(autoDismiss) {
            dialog = new OkCancelDialogAutoDismiss();
        } else {
            dialog = new OkCancelDialog();
        }
        dialog.setArguments(OkCancelDialog.createArguments(message, okButtonMessage, cancelButtonMessage));
        dialog.setCancelable(cancelable);
        dialog.setOnOkListener(onOkListener == null ? defaultListener : onOkListener);
        dialog.setOnCancelListener(onCancelListener == null ? defaultListener : onCancelListener);
        return dialog;
    }
}
