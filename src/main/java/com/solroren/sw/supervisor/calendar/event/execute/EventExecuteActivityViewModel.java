/*
 * Keeps the pending session-save task and a visit timer for the event-execution screen across
 * configuration changes. startVisitDurationCounter seeds the duration and starts a main-thread
 * loop that once a second recomputes elapsed seconds from the session's stored begin date;
 * stopVisitDurationCounter and onCleared end the loop by clearing mIsRunning, which is checked at
 * the next tick.
 */
package com.solroren.sw.supervisor.calendar.event.execute;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.logback.Log;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity.SaveSessionTask;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

public class EventExecuteActivityViewModel extends ViewModel {
    MutableLiveData<SaveSessionTask> saveSessionLiveData = new MutableLiveData<>();

    private MutableLiveData<Long> mVisitDuration = new MutableLiveData<>();
    private MutableLiveData<Boolean> mIsRunning = new MutableLiveData<>(false);
    private static final String TAG = "EventExecuteActivityViewModel";

    void setSaveSessionTask(SaveSessionTask saveSessionTask) {
        saveSessionLiveData.setValue(saveSessionTask);
    }

    LiveData<SaveSessionTask> getSaveSessionTask() {
        return saveSessionLiveData;
    }

    public MutableLiveData<Boolean> getIsRunning() {
        return mIsRunning;
    }

    public void startVisitDurationCounter(long duration) {

        mIsRunning.setValue(true);
        // The seeded value shows until the first tick, one second later, replaces it with the
        // figure computed from the database.
        mVisitDuration.setValue(duration);

        Log.d(TAG, "startVisitDurationCounter");

        // The runnable reposts itself every 1000 ms and stops only when it finds mIsRunning false;
        // a tick already queued when stop is called runs once and does nothing.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run mVisitDuration = " + (mVisitDuration.getValue() + 1));

                 if (mIsRunning.getValue()) {
                     double beginDate = DbSession.getSessionBeginDate();

                     // Begin date is a Julian day converted to epoch milliseconds; the result is
                     // whole seconds clamped at 0, so a session begun 90.7 s ago gives 90 and a
                     // future begin date gives 0.
                     long difference = Math.max((System.currentTimeMillis() - JulianDay.julianDayToDate(beginDate).getTime())/1000,0L);

                     mVisitDuration.postValue(difference);
                     handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }


    public void stopVisitDurationCounter() {

        mIsRunning.setValue(false);
        Log.d(TAG, "stopVisitDurationCounter ");

    }

    public MutableLiveData<Long> getVisitDuration() {
        return mVisitDuration;
    }

    @Override
    protected void onCleared() {
        Log.d(TAG, "onCleared ");
        stopVisitDurationCounter();
        super.onCleared();
    }
}
