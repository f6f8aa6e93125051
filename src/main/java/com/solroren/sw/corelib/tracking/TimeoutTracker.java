/*
 * Runs one action after a delay on an Android Handler. Each reset first removes pending posts of
 * that action, so these methods leave at most one post waiting. The no-argument Handler binds to
 * the constructing thread's Looper, so construction must happen on a looper thread, and the action
 * runs there.
 */
package com.solroren.sw.corelib.tracking;

import android.os.Handler;

public class TimeoutTracker {

    private long mTimeout;
    protected Handler mTimerHandler;
    protected Runnable mAction;

    public TimeoutTracker(final long duration, final Runnable action) {
        mAction = action;
        mTimeout = duration;
        mTimerHandler = new Handler();
    }

    /**
     * Leaves mTimeout at 0, so subclasses built this way schedule with their own delay or with
     * resetTimer(long).
     */
    protected TimeoutTracker(final Runnable action) {
        mAction = action;
        mTimerHandler = new Handler();
    }

    public void resetTimer(final long duration) {
        mTimerHandler.removeCallbacks(mAction);
        mTimerHandler.postDelayed(mAction, duration);
    }

    public void resetTimer() {
        mTimerHandler.removeCallbacks(mAction);
        mTimerHandler.postDelayed(mAction, mTimeout);
    }

    public void removeCallbacks() {
        mTimerHandler.removeCallbacks(mAction);
    }

}
