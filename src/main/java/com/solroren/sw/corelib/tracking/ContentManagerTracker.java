/*
 * Fires its action at an absolute deadline instead of after a fixed delay. setNewTime can only
 * move the deadline later, and each move reposts the action for the time that remains. The
 * constructor posts nothing, so resetTimer or setNewTime must be called to arm it.
 */
package com.solroren.sw.corelib.tracking;

/**
 * Class that can change Time interval dynamically.
 */
public class ContentManagerTracker extends TimeoutTracker {

    private long mTimeToShowDialog;

    public ContentManagerTracker(final long duration, final Runnable handler) {
        super(handler);
        mTimeToShowDialog = System.currentTimeMillis() + duration;
    }

    public void resetTimer() {
        mTimerHandler.removeCallbacks(mAction);
        // The delay is the time left until the deadline; once the deadline has passed it is zero
        // or less, and the action runs as soon as the handler can.
        mTimerHandler.postDelayed(mAction, mTimeToShowDialog - System.currentTimeMillis());
    }

    public void setNewTime(final long newTime) {
        // With a deadline 10 s away, setNewTime(5000) changes nothing, while setNewTime(20000)
        // moves the deadline to 20 s from now.
        if (mTimeToShowDialog < System.currentTimeMillis() + newTime) {
            mTimeToShowDialog = System.currentTimeMillis() + newTime;
            resetTimer();
        }
    }
}
