package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that, when tapped with nothing to choose, tells its listener to show the "no data"
 * dialog instead of opening an empty list.
 */
public class SpinnerEvents extends AppCompatSpinner {

    public interface OnDialogShowingListener {
        void showDialog();
    }

    private OnDialogShowingListener mListener;
    private boolean mDialogInitialized;

    public SpinnerEvents(Context context) {
        super(context);
    }

    public SpinnerEvents(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpinnerShowDialogListener(OnDialogShowingListener listener) {
        mListener = listener;
    }

    /** Whether this spinner's last tap asked for the "no data" dialog. */
    public boolean isDialogInitialized() {
        return mDialogInitialized;
    }

    @Override
    public boolean performClick() {
        mDialogInitialized = getAdapter() == null || getAdapter().getCount() == 0;
        if (mDialogInitialized && mListener != null) {
            mListener.showDialog();
            return true;
        }
        return super.performClick();
    }
}
