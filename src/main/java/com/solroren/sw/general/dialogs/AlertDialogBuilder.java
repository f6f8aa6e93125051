/*
 * Wraps the platform alert dialog builder so that the caller's positive button goes into the
 * negative slot and the negative button goes into the positive slot, each through a fixed relay
 * listener. Each setter stores the caller's listener in a field and hands the relay to the
 * superclass. On a click, the relay forwards to the stored listener with the logical button id, so
 * the caller sees BUTTON_POSITIVE for the button it set as positive.
 */
package com.solroren.sw.general.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogBuilder extends AlertDialog.Builder {

    /**
     * Caller listeners, replaced on each setter call; null leaves the matching relay silent.
     */
    private DialogInterface.OnClickListener mOnPositiveClickListener;
    private DialogInterface.OnClickListener mOnNegativeClickListener;

    // Buttons are placed in each other's slots; the listeners still get the id of the logical button.
    private DialogInterface.OnClickListener mOnPositiveClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With no listener stored, the click is dropped here and nothing is forwarded.
            if (mOnPositiveClickListener != null)
                mOnPositiveClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
    };
    private DialogInterface.OnClickListener mOnNegativeClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mOnNegativeClickListener != null)
                mOnNegativeClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    };

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    public AlertDialogBuilder(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public AlertDialog.Builder setNegativeButton(CharSequence text,
                                     final DialogInterface.OnClickListener listener) {
        mOnNegativeClickListener = listener;
        // The negative text goes into the platform's positive slot, and the relay reports
        // BUTTON_NEGATIVE whatever which value it receives.
        return super.setPositiveButton(text, mOnNegativeClick);
    }

    @Override
    public AlertDialog.Builder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
        mOnNegativeClickListener = listener;
        return super.setPositiveButton(textId, mOnNegativeClick);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence text,
                                     final DialogInterface.OnClickListener listener) {
        mOnPositiveClickListener = listener;
        // Mirror of the negative setter: the positive text lands in the negative slot.
        return super.setNegativeButton(text, mOnPositiveClick);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        mOnPositiveClickListener = listener;
        return super.setNegativeButton(textId, mOnPositiveClick);
    }
}
