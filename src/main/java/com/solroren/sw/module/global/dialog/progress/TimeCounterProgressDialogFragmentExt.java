/*
 * Variant of the time counter that shows its progress dialog at once and can hold a caller until a
 * minimum display time has passed. Settings, the dialog and the time-end flag are static, so every
 * instance shares them and they persist between execute calls. The worker publishes seconds like
 * its parent. cancel stops the worker, onCanceled dismisses the dialog, and waitTimeEnd blocks
 * until the delayed callback sets mTimeEnd.
 */
package com.solroren.sw.module.global.dialog.progress;

import android.content.Context;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.module.global.R;

public class TimeCounterProgressDialogFragmentExt extends TimeCounterProgressDialogFragment {

    /**
     * Minimum display time in milliseconds, since it is passed to postDelayed; zero means no
     * minimum.
     */
    private static int mShowMinTime;
    /**
     * String resource id for the prefix; zero selects the default prefix.
     */
    private static int mTimeCounterPrefix;

    private static TaskProgressDialogFragment mDialogFragment;

    private static boolean mTimeEnd;
    private static final Object mTimeLock = new Object();

    public static AsyncTaskLoaderAbs execute(final FragmentActivity activity, int timeCounterPrefix, int showMinTime) {
        mTimeCounterPrefix = timeCounterPrefix;
        mShowMinTime = showMinTime;
        return execute(activity);
    }

    public static AsyncTaskLoaderAbs execute(final FragmentActivity activity) {
        mTimeEnd = (mShowMinTime == 0);
        final TimeCounterProgressDialogFragmentExt timeCounter = new TimeCounterProgressDialogFragmentExt(activity);
        timeCounter.setMsgPrefix(activity.getString(mTimeCounterPrefix == 0 ? R.string.time_counter_prefix : mTimeCounterPrefix));
        timeCounter.setMsgTimeUnitStr(activity.getString(R.string.time_counter_sec));
        mDialogFragment = new TaskProgressDialogFragment.Builder(activity,
                timeCounter,
                timeCounter.composeMsg(0))
                .setCancellable(false)
                .show();
        // With a zero minimum this is never scheduled, and mTimeEnd is already true.
        if (mShowMinTime != 0)
            new Handler().postDelayed(() -> {
                synchronized (mTimeLock) {
                    mTimeEnd = true;
                    mTimeLock.notifyAll();
                }
            }, mShowMinTime);
        return timeCounter;
    }

    protected TimeCounterProgressDialogFragmentExt(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        // Starts at 10 ticks, so the first message, after 100 ms, reads 1 second.
        for (int i = SLEEP_DIV; true; i++) {
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String msg = composeMsg(i / SLEEP_DIV);
            publishMessage(msg);
            if (isCancelled())
                return msg;
        }

    }

    @Override
    public void onCanceled(Object data) {
        super.onCanceled(data);
        if (mDialogFragment != null) {
            if (mDialogFragment.getChildFragmentManager() != null)
                mDialogFragment.dismissAllowingStateLoss();
            mDialogFragment = null;
        }
    }

    public void waitTimeEnd() {
        synchronized (mTimeLock) {
            // Loops on the flag to survive spurious wakeups and swallowed interrupts. Calling this
            // on the thread whose Looper runs the posted callback would block that thread forever.
            while (!mTimeEnd)
                try {
                    mTimeLock.wait();
                } catch (InterruptedException e) {
                }
        }
    }

    public void cancel() {
        setCancelled(true);
        cancelLoad();
    }

}
