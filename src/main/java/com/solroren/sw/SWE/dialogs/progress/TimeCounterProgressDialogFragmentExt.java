/*
 * Variant of the time-counting loader that shows its dialog at once and can enforce a minimum
 * display time. execute stores the prefix resource id and the minimum time in static fields and
 * shows the dialog. It then posts a runnable that, once that time has passed, sets mTimeEnd and
 * wakes any thread blocked in waitTimeEnd. cancel sets the flag that ends loadInBackground and
 * cancels the load, after which onCanceled dismisses the dialog. All state is static, so a new
 * execute replaces the previous dialog reference and timer flag.
 */
package com.solroren.sw.SWE.dialogs.progress;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.solroren.sw.SWE.R;

public class TimeCounterProgressDialogFragmentExt extends TimeCounterProgressDialogFragment {
    /**
     * Because this is static, execute(activity) called alone reuses the prefix id and minimum time
     * left by the last three-argument call. A prefix of 0 selects the default string.
     */
    private static int mTimeCounterPrefix;
    private static int mShowMinTime;
    private static boolean mTimeEnd;
    private static Object mTimeLock = new Object();
    private static TaskProgressDialogFragment mDialogFragment;

    public static AsyncTaskLoaderAbs execute(final FragmentActivity fragmentActivity, int aTimeCounterPrefix,
                                             int aShowMinTime) {
        mTimeCounterPrefix = aTimeCounterPrefix;
        mShowMinTime = aShowMinTime;
        return execute(fragmentActivity);
    }

    public static AsyncTaskLoaderAbs execute(final FragmentActivity fragmentActivity) {
        mTimeEnd = (mShowMinTime == 0);
        final TimeCounterProgressDialogFragmentExt loader = new TimeCounterProgressDialogFragmentExt(fragmentActivity);
        loader.setMsgPrefix(fragmentActivity.getString((mTimeCounterPrefix == 0) ? R.string.time_counter_prefix
                : mTimeCounterPrefix));
        loader.setMsgTimeUnitStr(fragmentActivity.getString(R.string.time_counter_sec));

        mDialogFragment = new TaskProgressDialogFragment.Builder(fragmentActivity, loader, loader.composeMsg(0))
                .setCancellable(false).show();

        // mShowMinTime is in milliseconds. At 0 no runnable is posted, and mTimeEnd is already true.
        if (mShowMinTime != 0)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (mTimeLock) {
                        mTimeEnd = true;
                        mTimeLock.notifyAll();
                    }
                }
            }, mShowMinTime);

        return loader;
    }

    protected TimeCounterProgressDialogFragmentExt(final Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        // Starting at 10 makes the first message read 1 (10 / SLEEP_DIV).
        int delta = 10;
        do {
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }

            final String msg = composeMsg(delta / SLEEP_DIV);
            publishMessage(msg);

            if (isCancelled()) {
                return msg;
            }

            delta++;
        } while (true);
    }

    @Override
    public void onCanceled(Object data) {
        super.onCanceled(data);
        if (mDialogFragment != null) {
            // Dismissing is skipped for a dialog with no FragmentManager. dismissAllowingStateLoss
            // still works after the activity has saved its state.
            if (!(mDialogFragment.getFragmentManager() == null)) {
                mDialogFragment.dismissAllowingStateLoss();
            }
            mDialogFragment = null;
        }
    }

    /**
     * Returns only once mTimeEnd is set, by the delayed runnable or at execute when there is no
     * minimum time. Interrupts are swallowed and waiting
     * continues.
     */
    public void waitTimeEnd() {
        synchronized (mTimeLock) {
            while (!mTimeEnd) {
                try {
                    mTimeLock.wait();
                } catch (final InterruptedException e) {
                }
            }
        }
    }

    public void cancel() {
        // The flag is set before cancelLoad so that the loop in loadInBackground returns on its
        // next tick.
        setCancelled(true);
        cancelLoad();
    }

}
