/*
 * OkCancelDialog whose OK and Cancel clicks run the given listener and then dismiss the dialog.
 * The constructor installs no-op listeners, so both buttons dismiss even when no listener is set.
 */
package com.solroren.sw.corelib.ui.dialog;

import android.view.View;

public class OkCancelDialogAutoDismiss extends OkCancelDialog {

    private static final View.OnClickListener defaultListener = v -> {};

    public OkCancelDialogAutoDismiss() {
        setOnOkListener(defaultListener);
        setOnCancelListener(defaultListener);
    }

    @Override
    public void setOnOkListener(View.OnClickListener listener) {
        // The listener must be non-null, because the wrapper calls it directly before dismiss().
        super.setOnOkListener(view -> {
            listener.onClick(view);
            dismiss();
        });
    }

    @Override
    public void setOnCancelListener(View.OnClickListener listener) {
        super.setOnCancelListener(view -> {
            listener.onClick(view);
            dismiss();
        });
    }
}
