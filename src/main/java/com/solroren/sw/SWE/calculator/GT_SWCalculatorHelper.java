/*
 * Allows only one calculator to be open at a time: showCalculator ignores calls while a calculator
 * is active, and onDismiss clears the flag before forwarding to the subclass's listener. The flag
 * clears only when this object's onDismiss runs, so it must be used as the dialog's dismiss
 * listener.
 */
package com.solroren.sw.SWE.calculator;

import android.content.DialogInterface;

public abstract class GT_SWCalculatorHelper implements DialogInterface.OnDismissListener {

    private boolean mIsActive = false;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        mIsActive = false;
        final DialogInterface.OnDismissListener listener = getOnDismissListener();
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }

    public final void showCalculator(int clickedColumn, int clickedPosition, Object object) {
        if (mIsActive) {
            return;
        }
        // The flag is set before the subclass runs, so repeated calls made meanwhile return early.
        mIsActive = true;
        implementShowCalculator(clickedColumn, clickedPosition, object);
    }

    protected abstract void implementShowCalculator(int clickedColumn, int clickedPosition, Object object);

    protected abstract DialogInterface.OnDismissListener getOnDismissListener();
}
