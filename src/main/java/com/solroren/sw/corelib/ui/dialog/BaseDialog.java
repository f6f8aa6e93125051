/*
 * Dialog that tracks its own showing flag instead of asking the window. show() sets the flag and
 * ignores repeat calls, hide() clears it at once, and a dismiss listener set in the constructor
 * clears it after dismissal. cancel() runs the listener kept by setOnCancelListener before it
 * dismisses, and a view set with setOnShowFocudedView gets focus once the window is up.
 */
package com.solroren.sw.corelib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.solroren.sw.corelib.R;
import com.solroren.sw.logback.Log;

public class BaseDialog extends Dialog {

    private boolean mIsShowing;
    private OnCancelListener mOnCancelListener = null;
    private View mFocusedView;

    public BaseDialog(Context context) {
        this(context, R.style.ActivityDialog);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);

        // Dialog holds only one dismiss listener, so a later setOnDismissListener call replaces
        // this flag reset.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Handler handler = new Handler();
                // The reset is posted rather than run inline, so isShowing() stays true until this
                // message runs, and a show() called before then is skipped.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Finalize", "onDismiss " + getClass().getName() + " id: " + BaseDialog.this.hashCode());
                        mIsShowing = false;
                    }
                });
            }
        });
    }
    
    @Override
    public void show() {
        if(!mIsShowing) {
            mIsShowing = true;
            try {
                super.show();
                if (mFocusedView != null) {
                    mFocusedView.requestFocus();
                    if(mFocusedView instanceof EditText) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }

            } catch(Exception ex) {
                // A failed super.show() leaves the flag false, so a later show() can try again.
                mIsShowing = false;
                ex.printStackTrace();
            }
        }
    }

    /**
     * setOnCancelListener keeps the listener here instead of handing it to Dialog, so this method
     * calls it directly; the dismiss that follows triggers the posted flag reset.
     */
    public void cancel() {
        if(mOnCancelListener != null) {
            mOnCancelListener.onCancel(this);
        }
        super.dismiss();
    }

    public void hide() {
        mIsShowing = false;
        super.hide();
    }

    @Override
    protected void finalize() throws Throwable {
        Log.d("Finalize", getClass().getName() + " finalized: " + hashCode());
        super.finalize();
    }

    /**
     * Returns the showing state tracked by this dialog itself.
     */
    @Override
    public boolean isShowing() {
        return mIsShowing;
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    public void setOnShowFocudedView(View focusedView) {
        this.mFocusedView = focusedView;
    }
}
