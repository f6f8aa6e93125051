/*
 * Throttles clicks: onClick is final and forwards to an inner proxy, which passes a click to
 * smartOnClick only while mCanOnClick is true, then clears it and schedules it to be set again
 * mTimeOut milliseconds later. With the default 100 ms, clicks at 0, 50 and 150 ms reach
 * smartOnClick only at 0 and 150.
 */
package com.solroren.sw.SWE.widget;

import android.os.Handler;
import android.view.View;

public abstract class SmartOnClickListener implements View.OnClickListener {

    public static final int TIMEOUT_100 = 100;
    public static final int TIMEOUT_300 = 300;
    public static final int TIMEOUT_500 = 500;
    public static final int TIMEOUT_700 = 700;
    public static final int TIMEOUT_1000 = 1000;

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

    public abstract void smartOnClick(View v);

    private View.OnClickListener mOnClickLictenerProxy = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCanOnClick) {
                blockOnClick();
                smartOnClick(v);
            }
        }
    };

    private void blockOnClick() {
        mCanOnClick = false;
        // The Handler takes the calling thread's looper, so clicks must arrive on a thread that
        // has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCanOnClick = true;
            }
        }, mTimeOut);
    }

    private boolean mCanOnClick = true;
    private int mTimeOut = 0;
}
