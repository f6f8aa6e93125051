package com.solroren.sw.corelib.ui.toolbar.search;

import java.lang.ref.WeakReference;

/**
 * Delays a search until the given time after the last start call, then runs performSearch once.
 */
public class SearchStopperThread extends Thread {

    private final WeakReference<ISearchStopperListener> mListener;
    private final long mDelay;
    private volatile long mStartTime;

    public SearchStopperThread(ISearchStopperListener listener, long delay) {
        mListener = new WeakReference<>(listener);
        mDelay = delay;
    }

    @Override
    public void run() {
        while (mStartTime > System.currentTimeMillis()) {
            try {
                Thread.sleep(Math.max(1, mStartTime - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                return;
            }
        }
        ISearchStopperListener listener = mListener.get();
        if (listener != null)
            listener.performSearch();
    }

    /**
     * Calling this again on a running thread pushes the deadline forward instead of starting a
     * second search.
     */
    @Override
    public synchronized void start() {
        mStartTime = System.currentTimeMillis() + mDelay;
        if (getState() == State.NEW)
            super.start();
    }
}
