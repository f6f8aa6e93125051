/*
 * Wraps the platform Dialog so that its showing state lives in its own flag rather than the
 * window's. show() sets the flag before displaying and clears it again if displaying throws, and
 * hide() also clears it. The dismiss listener set in the constructor clears the flag on a later
 * message-loop turn, after passing the dialog to LeaksKiller. Because isShowing() reports this
 * flag, a second show() while it is set does nothing.
 */
package com.solroren.sw.SWE.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.core.LeaksKiller;

/**
 * Base dialog.
 */
public class BaseDialog extends Dialog {

    /**
     * Set by show() before the window opens, and cleared by hide(), by a failed show, or by the
     * posted dismiss task; isShowing() returns it.
     */
    private boolean mIsShowing;
    private View mFocusedView;
    private OnCancelListener mOnCancelListener = null;

    public BaseDialog(Context context) {
        this(context, R.style.ActivityDialog);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The cleanup is posted rather than run inline, so it happens after the dismiss
                // callback returns; until it runs, mIsShowing stays true and show() is ignored.
                new Handler().post(new Runnable() {
                    public void run() {
                        Log.d("Finalize", "onDismiss " + getClass().getName() + " id: " + BaseDialog.this.hashCode());
                        LeaksKiller.killReferences(BaseDialog.this);
                        mIsShowing = false;
                    }
                });
            }
        });
    }

    @Override
    public void show() {
        if (!mIsShowing) {
            mIsShowing = true;
            try {
                super.show();
                if (mFocusedView != null) {
                    mFocusedView.requestFocus();
                    if (mFocusedView instanceof EditText) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            } catch (Exception ignored) {
                mIsShowing = false;
                ignored.printStackTrace();
            }
        }

    }

    @Override
    public void cancel() {
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(this);
        }
        super.dismiss();
    }

    @Override
    public void hide() {
        mIsShowing = false;
        super.hide();
    }

    @Override
    protected void finalize() throws Throwable {
        Log.d("Finalize", this.getClass().getName() + " finalized: " + hashCode());
        super.finalize();
    }

    @Override
    public boolean isShowing() {
        return mIsShowing;
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    /**
     * Сделать указанное view сфокусированным при открытии.
     */
    public void setOnShowFocudedView(View v) {
        mFocusedView = v;
    }
}
