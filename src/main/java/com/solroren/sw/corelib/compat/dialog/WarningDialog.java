/*
 * Abstract yes/no confirmation with an attention title: yes calls onOK, no calls onCancel (empty
 * by default), and each then hides the dialog. Back, outside touch and message taps cannot close
 * it.
 */
package com.solroren.sw.corelib.compat.dialog;

import android.content.Context;

import com.solroren.sw.corelib.R;

public abstract class WarningDialog extends MessageDialog {
    public WarningDialog(Context context, int stringResource) {
        super(context);
        setTitle(R.string.c_msg_attention);
        setMessage(stringResource);
        setCancelable(false);
        mMessageView.setOnTouchListener(null);
        setOnButton(R.string.label_yes, v -> {
            onOK();
            hide();
        });
        setCancelButton(R.string.label_no, v -> {
            onCancel();
            hide();
        });
    }

    public abstract void onOK();

    public void onCancel() {
    }
}
