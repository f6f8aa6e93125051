/*
 * Keeps the drawer's state in LiveData fields and runs a visit-duration counter that ticks once a
 * second on the main looper. Each tick publishes the elapsed seconds to mVisitDuration and also
 * sends them as a broadcast inside the app. startVisitDurationCounter sets mIsRunning to true and
 * schedules the first tick. stopVisitDurationCounter posts false, and the next tick that sees
 * false stops rescheduling itself. The other fields are plain holders for the activity list, the
 * checked position, the save type, the paused flag and the card id.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solroren.sw.corelib.CoreApplication;

import java.util.List;

public class DrawerViewModel extends ViewModel {

    private static final String VISIT_DURATION_BROADCAST_ACTION = "com.solroren.sw.SWE.visit.navigation.biz.VISIT_DURATION";
    private static final String VISIT_DURATION_BROADCAST_DURATION = "VISIT_DURATION";
    private final MutableLiveData<List<BizNavigator.ActivityModel>> mActivityAvailableList = new MutableLiveData<>();
    private final MutableLiveData<Integer> mCurrentCheckedPosition = new MutableLiveData<>();
    private final MutableLiveData<Long> mVisitDuration = new MutableLiveData<>();
    /**
     * Starts as false rather than null, so the unboxing in the tick's check cannot fail before the
     * first start.
     */
    private final MutableLiveData<Boolean> mIsRunning = new MutableLiveData<>(false);
    private Handler mHandler;
    private long mCurrentEditSessionStart;
    private long mInitialVisitDuration;
    private boolean isPaused;
    private long mOlCardId;
    private Integer saveVisitType;

    public MutableLiveData<Boolean> getIsRunning() {
        return mIsRunning;
    }

    /**
     * Resets the baseline: the reported value is initialVisitDuration plus the whole seconds since
     * this call. For example, with 120 passed in, a tick 3.5 s later computes 120 + 3500/1000 =
     * 123.
     */
    public void startVisitDurationCounter(long initialVisitDuration) {
        mIsRunning.setValue(true);
        mCurrentEditSessionStart = System.currentTimeMillis();
        mInitialVisitDuration = initialVisitDuration;
        mVisitDuration.setValue(mInitialVisitDuration);
        // The handler is created once and reused by later starts.
        if (mHandler == null)
            mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked on every tick. Because stop uses postValue, a tick that runs before the
                // posted false is applied still publishes once more.
                if (mIsRunning.getValue()) {
                    // Integer division drops the milliseconds, and Math.max turns a negative
                    // result, such as one caused by the clock moving back, into 0.
                    long visitDuration = Math.max(mInitialVisitDuration + (System.currentTimeMillis() - mCurrentEditSessionStart) / 1000, 0);
                    mVisitDuration.postValue(visitDuration);
                    sendVisitDurationBroadcast(visitDuration);
                    mHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * The seconds travel in the VISIT_DURATION long extra, and LocalBroadcastManager delivers them
     * only to receivers in this process.
     */
    private void sendVisitDurationBroadcast(long duration) {
        Intent intent = new Intent(VISIT_DURATION_BROADCAST_ACTION);
        intent.putExtra(VISIT_DURATION_BROADCAST_DURATION, duration);

        LocalBroadcastManager.getInstance(CoreApplication.getContext()).sendBroadcast(intent);
    }

    /**
     * postValue applies the false later on the main thread, so the counter does not stop at once.
     */
    public void stopVisitDurationCounter() {
        mIsRunning.postValue(false);
    }

    public MutableLiveData<Long> getVisitDuration() {
        return mVisitDuration;
    }

    public void setActivityAvailableList(List<BizNavigator.ActivityModel> availableList) {
        mActivityAvailableList.setValue(availableList);
    }

    public MutableLiveData<List<BizNavigator.ActivityModel>> getActivityAvailableList() {
        return mActivityAvailableList;
    }

    public MutableLiveData<Integer> getCurrentCheckedPosition() {
        return mCurrentCheckedPosition;
    }

    public Integer getSaveVisitType() {
        return saveVisitType;
    }

    public void setSaveVisitType(Integer saveVisitType) {
        this.saveVisitType = saveVisitType;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    public boolean getPaused() {
        return isPaused;
    }

    public long getOlCardId() {
        return mOlCardId;
    }

    public void setOlCardId(long olCardId) {
        this.mOlCardId = olCardId;
    }
}
