/*
 * Loader that counts elapsed time and publishes it as a text message every 100 ms until it is
 * cancelled. execute builds the loader with prefix and unit strings from resources. After a
 * three-second delay it shows a non-cancellable progress dialog bound to the loader and the
 * listener.
 */
package com.solroren.sw.SWE.dialogs.progress;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.solroren.sw.SWE.R;

public class TimeCounterProgressDialogFragment extends AsyncTaskLoaderAbs {

    public final static int WAIT_TIME_SEC = 3;
    protected final static int SLEEP_TIME = 100;
    protected final static int SLEEP_DIV = 10;
    private String mMsgPrefix;
    private String mMsgTimeUnitStr;

    public static AsyncTaskLoaderAbs execute(final FragmentActivity fragmentActivity, final ITaskLoaderListener taskLoaderListener) {

        final TimeCounterProgressDialogFragment loader = new TimeCounterProgressDialogFragment(fragmentActivity);
        loader.setMsgPrefix(fragmentActivity.getString(R.string.time_counter_prefix));
        loader.setMsgTimeUnitStr(fragmentActivity.getString(R.string.time_counter_sec));
        
        // The Handler binds to the calling thread's looper, so the Runnable runs on that thread.
        // The loader is returned before the dialog exists.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final TaskProgressDialogFragment.Builder builder = new TaskProgressDialogFragment.Builder(
                        fragmentActivity, loader, loader.composeMsg(0));

                builder.setCancellable(false).setTaskLoaderListener(taskLoaderListener).show();
            }
        }, WAIT_TIME_SEC * 1000);

        return loader;
    }

    protected TimeCounterProgressDialogFragment(final Context context) {
        super(context);
    }


    @Override
    public Object loadInBackground() {
        // The first message reads 3 (30 / SLEEP_DIV), the same as WAIT_TIME_SEC. Each 100 ms tick
        // adds 1 to delta, so the shown count rises once every 10 ticks; for example, delta 45
        // shows 4.
        int delta = 30;
        do {
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }

            final String msg = composeMsg(delta / SLEEP_DIV);
            publishMessage(msg);

            // This is the loop's only exit: it returns the last message once setCancelled(true)
            // has been called. An interrupt is only printed, and the loop keeps counting.
            if (isCancelled())
                return msg;
            delta++;
        } while (true);
    }

    @Override
    public Bundle getArguments() {
        return null;
    }

    @Override
    public void setArguments(final Bundle args) {
    }

    public void setMsgPrefix(final String msgPrefix) {
        this.mMsgPrefix = msgPrefix;
    }

    public void setMsgTimeUnitStr(final String msgTimeUnitStr) {
        this.mMsgTimeUnitStr = msgTimeUnitStr;
    }

    protected String composeMsg(final int time) {
        return mMsgPrefix + " " + String.valueOf(time) + " " + mMsgTimeUnitStr;
    }
}
