/*
 * Throttles clicks: a click runs smartOnClick and then ignores further clicks until the timeout in
 * milliseconds has passed. The final onClick forwards to a proxy that checks and clears a flag,
 * and a Handler sets the flag again after the delay, so the listener needs a thread with a Looper.
 */
package com.solroren.sw.corelib.compat.widgets;

import android.os.Handler;
import android.view.View;

public abstract class SmartOnClickListener implements View.OnClickListener {

    public static final int TIMEOUT_100 = 100;
    public static final int TIMEOUT_300 = 300;
    public static final int TIMEOUT_500 = 500;
    public static final int TIMEOUT_700 = 700;
    public static final int TIMEOUT_1000 = 1000;

    private View.OnClickListener mOnClickLictenerProxy = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mCanOnClick) {
                blockOnClick();
                smartOnClick(v);
            }
        }
    };

    private boolean mCanOnClick = true;

    private int mTimeOut;

    public SmartOnClickListener() {
        this(TIMEOUT_100);
    }

    public SmartOnClickListener(int timeOut) {
        mTimeOut = timeOut;
    }

    @Override
    public final void onClick(View v) {
        mOnClickLictenerProxy.onClick(v);
    }

    private void blockOnClick() {
        mCanOnClick = false;
        // With a timeout of 300, clicks at 0 ms and 350 ms run, while a click at 200 ms is
        // ignored; the flag is cleared before smartOnClick runs.
        new Handler().postDelayed(() -> mCanOnClick = true, mTimeOut);
    }

    public abstract void smartOnClick(View v);
}
