/*
 * Holds pending location requests until a fix arrives or each request's deadline passes.
 * addRequest queues requests and keeps one cleanup task scheduled on a single background thread
 * for the earliest deadline. That task expires overdue requests and either reschedules itself or
 * stops the location manager through IPLHandler. processQueue gives one fix to every queued
 * request and empties the queue. getTimeout is treated as an absolute time in epoch milliseconds.
 */
package com.solroren.sw.corelib.gps;

import android.location.Location;
import android.util.Log;

import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

/**
 * class to handle all coords queue requests
 */
public class RequestsQueueHandler {

    /**
     * The queue is unbounded, so put never waits for space and only throws if the calling thread
     * is interrupted.
     */
    private final BlockingQueue<PLRequestObject> mQueue;
    private final IPLHandler mIPLHandler;
    private ScheduledExecutorService scheduledThreadExecutor;
    private ScheduledFuture<?> scheduledFuture;
    /**
     * Starts at Long.MAX_VALUE so that any real deadline compares as earlier.
     */
    private long scheduleTime = Long.MAX_VALUE;

    public RequestsQueueHandler(IPLHandler service) {
        mQueue = new LinkedBlockingQueue<>();
        mIPLHandler = service;
        // The single thread runs cleanups one at a time and lives until complete() shuts the
        // executor down.
        scheduledThreadExecutor = Executors.newSingleThreadScheduledExecutor(new BasicThreadFactory.Builder()
                .namingPattern("RequestsQueueHandler-%d")
                .daemon(false)
                .priority(Thread.NORM_PRIORITY)
                .build());
    }

    public void addRequest(PLRequestObject requestObj) {
        // The cleanup is moved to this request's deadline when none is pending or this deadline
        // comes before the pending one. Requests already queued that fall due earlier are
        // handled in that run. cancel(false) lets a running cleanup finish.
        if (scheduledFuture == null || scheduledFuture.isDone() || requestObj.getTimeout() < scheduleTime) {
            scheduleTime = requestObj.getTimeout();
            if(scheduledFuture != null) scheduledFuture.cancel(false);
            // The delay is the deadline minus now, for example 5000 ms for a request due five
            // seconds ahead. A deadline already past gives a negative delay, which the executor
            // runs immediately.
            scheduledFuture = scheduledThreadExecutor.schedule(new QueueClenupTimer(), scheduleTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            Log.i("QueueClenupTimer", "cleenup scheduled " + new Date(scheduleTime).toLocaleString());
        }
        try {
            mQueue.put(requestObj);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void processQueue(int mSatCount, Location location) {
        // Every queued request gets the same location and satellite count regardless of its
        // deadline. The pending cleanup stays scheduled.
        for (PLRequestObject plRequestObjects: mQueue)
            plRequestObjects.setLocAndSatQty(location, mSatCount);

        mQueue.clear();

        mIPLHandler.stopLocationManager();
    }

    public void stopRequests() {
        // cancel(true) may interrupt a cleanup that is already running, unlike cancel(false) in
        // addRequest.
        if(scheduledFuture != null) scheduledFuture.cancel(true);
        mQueue.clear();
    }

    public void stopRequest(PLRequestObject reqObject) {
        mQueue.remove(reqObject);
        // Removing the last request cancels the cleanup and stops the location manager. Removing a
        // request that is not queued does the same when the queue is already empty.
        if(mQueue.isEmpty()){
            stopRequests();
            mIPLHandler.stopLocationManager();
        }
    }

    private class QueueClenupTimer implements Runnable {

        @Override
        public void run() {
            Log.i("QueueClenupTimer", "start queue cleenup");
            long currentTime = System.currentTimeMillis();
            PLRequestObject tmpObj = null;
            // LinkedBlockingQueue iterators are weakly consistent, so removing the current element
            // inside the loop does not throw.
            for (PLRequestObject plRequestObjects : mQueue) {
                // For example, at currentTime 1000, a request due at 900 is removed and notified,
                // while requests due at 1300 and 1200 remain and 1200 becomes tmpObj.
                if(plRequestObjects.getTimeout() < currentTime){
                    mQueue.remove(plRequestObjects);
                    plRequestObjects.onTimeoutExpired();
                }else{
                    if(tmpObj == null) tmpObj = plRequestObjects;
                    if(plRequestObjects.getTimeout() < tmpObj.getTimeout())
                        tmpObj = plRequestObjects;
                }
            }
            if (tmpObj != null) {
                scheduleTime = tmpObj.getTimeout();
                // This replaces scheduledFuture, so a later addRequest compares against, and may
                // cancel, this new run.
                scheduledFuture = scheduledThreadExecutor.schedule(new QueueClenupTimer(), scheduleTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                Log.i("QueueClenupTimer", "next cleenup scheduled " + new Date(scheduleTime).toLocaleString());
            }
            else{
                // With no live requests left, the location manager is stopped. The next addRequest
                // then finds the finished future and schedules a fresh cleanup.
                mIPLHandler.stopLocationManager();
                Log.i("QueueClenupTimer", "queue empty");
            }
        }
    }

    protected void complete(){
        Log.i("QueueClenupTimer", "Finalize");
        stopRequests();
        // After shutdownNow, the executor rejects new tasks, so addRequest on a completed handler
        // throws RejectedExecutionException.
        scheduledThreadExecutor.shutdownNow();
    }
}
