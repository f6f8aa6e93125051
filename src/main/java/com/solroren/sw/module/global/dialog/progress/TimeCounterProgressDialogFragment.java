/*
 * Loader that counts elapsed seconds in the background and publishes a "prefix N unit" message
 * every 100 ms until it is cancelled. execute builds it, fills its text from string resources, and
 * schedules a non-cancellable progress dialog to appear after WAIT_TIME_SEC seconds; the returned
 * loader lets the caller cancel it.
 */
package com.solroren.sw.module.global.dialog.progress;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.module.global.R;

public class TimeCounterProgressDialogFragment extends AsyncTaskLoaderAbs {
    public static final int WAIT_TIME_SEC = 3;

    protected static final int SLEEP_TIME = 100;
    /**
     * Ticks per second: 1000 / 100 = 10, so i / SLEEP_DIV turns a tick count into whole seconds.
     */
    protected static final int SLEEP_DIV = 1000 / SLEEP_TIME;

    private String mMsgPrefix;
    private String mMsgTimeUnitStr;

    public static AsyncTaskLoaderAbs execute(final FragmentActivity activity, final ITaskLoaderListener taskLoaderListener) {
        final TimeCounterProgressDialogFragment timeCounter = new TimeCounterProgressDialogFragment(activity);
        timeCounter.setMsgPrefix(activity.getString(R.string.time_counter_prefix));
        timeCounter.setMsgTimeUnitStr(activity.getString(R.string.time_counter_sec));
        // A no-argument Handler posts to the calling thread's Looper, so execute must run on a
        // thread that has one.
        Handler h = new Handler();
        h.postDelayed(() -> new TaskProgressDialogFragment.Builder(activity,
                timeCounter,
                timeCounter.composeMsg(0))
                .setCancellable(false)
                .setTaskLoaderListener(taskLoaderListener)
                .show(), WAIT_TIME_SEC * 1000);
        return timeCounter;
    }

    protected TimeCounterProgressDialogFragment(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        // counting starts after the dialog's show delay has already elapsed
        for (int i = WAIT_TIME_SEC * SLEEP_DIV; true; i++) {
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // With i starting at 30, the first message says 3, and the number rises by one every
            // 10 ticks.
            String msg = composeMsg(i / SLEEP_DIV);
            publishMessage(msg);
            if (isCancelled())
                return msg;
        }
    }

    public void setMsgPrefix(String msg) {
        mMsgPrefix = msg;
    }

    public void setMsgTimeUnitStr(String msg) {
        mMsgTimeUnitStr = msg;
    }

    protected String composeMsg(int cnt) {
        return mMsgPrefix + " " + cnt + " " + mMsgTimeUnitStr;
    }

    @Override
    public Bundle getArguments() {
        return null;
    }

    @Override
    public void setArguments(Bundle args) {
    }

}
