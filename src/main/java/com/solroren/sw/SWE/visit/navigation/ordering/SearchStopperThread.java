/*
 * Runs a search callback after a short delay: start records a moment one second ahead, and run
 * sleeps in 500 ms steps until that moment passes, then calls performSearch on a weakly held
 * listener.
 */
package com.solroren.sw.SWE.visit.navigation.ordering;

import com.solroren.sw.corelib.ui.toolbar.search.ISearchStopperListener;

import java.lang.ref.WeakReference;

public class SearchStopperThread extends Thread {

    /**
     * A weak reference, so this thread alone does not keep the listener reachable; run takes a
     * strong reference for the whole wait.
     */
    private WeakReference<ISearchStopperListener> mObject;

    private long startTime;

    public SearchStopperThread(ISearchStopperListener orderFragment) {
        mObject = new WeakReference<ISearchStopperListener>(orderFragment);
    }

    @Override
    public void run() {
        ISearchStopperListener object = mObject.get();
        if (object == null) {
            return;
        }
        // With 500 ms steps the search fires between 1000 and about 1500 ms after start; an
        // interrupt is only printed and does not end the wait.
        while (startTime > System.currentTimeMillis()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        //search method
        object.performSearch();

    }

    /**
     * A Thread can run only once, so a second start throws IllegalThreadStateException, which is
     * caught and printed, and no second run begins.
     */
    public synchronized void start() {
        // фиксируем время 1000 милисекунд в будующем
        startTime = System.currentTimeMillis() + 1000;
        try {
            super.start();
        } catch (IllegalThreadStateException e) {
            e.printStackTrace();
        }

    }
}
