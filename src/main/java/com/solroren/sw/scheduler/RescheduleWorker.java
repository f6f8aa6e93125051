/*
 * WorkManager worker that runs a feature module's work and maps its result to a WorkManager
 * outcome. The nested Facade enqueues, replaces and cancels these one-time requests. Each request
 * carries the module name as input, and the constructor builds the work object from that module.
 * For a reschedule, the worker posts a main-thread observer on its own request, then returns
 * success with a reschedule flag in the output. The observer waits for that flag, then cancels the
 * old request and enqueues a new one with the same name, constraints and delay. All requests share
 * one tag.
 */
package com.solroren.sw.scheduler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solroren.sw.scheduler.function.Function1;
import com.solroren.swe.modular_base.FeatureModule;
import com.solroren.swe.modular_base.scheduler.SchedulerModuleAPI;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class RescheduleWorker extends Worker {

    private static final String DATA_WORK_TAG = "RescheduleWorker.DATA_WORK_TAG";
    private static final String DATA_RESCHEDULE = "RescheduleWorker.DATA_RESCHEDULE";

    private static final String TAG = "com.solroren.sw.scheduler.RescheduleWorker";

    private final String workTag;
    private final SchedulerModuleAPI.Work work;

    public RescheduleWorker(Context context, WorkerParameters params) {
        super(context, params);


        Data data = getInputData();
        Bundle args = new Bundle();

        workTag = data.getString(DATA_WORK_TAG);
        FeatureModule module = FeatureModule.getByName(workTag);
        // The work object is built once per worker instance from the module's
        // "SchedulerModule.Work" factory, which receives an empty Bundle.
        work = (SchedulerModuleAPI.Work) ((Function1) module.get("SchedulerModule.Work")).run(args);
    }

    @Override
    public Result doWork() {
        // The returned state selects the WorkManager result below; any state not listed fails the
        // request.
        SchedulerModuleAPI.Work.Result result = work.doWork();

        switch (result.getState()) {
            case SchedulerModuleAPI.Work.Result.CANCEL:
                // finished: drop the work request
                cancel();
                return Result.success();
            case SchedulerModuleAPI.Work.Result.RETRY:
                // WorkManager runs this same request again later under its backoff policy.
                return Result.retry();
            case SchedulerModuleAPI.Work.Result.RESCHEDULE:
                // timed out: schedule again after the given delay
                reschedule(result.getTimeout());
                // The flag in the output data is what the observer posted by reschedule waits for;
                // without it no new request would be enqueued.
                return Result.success(rescheduleData().build());
            case SchedulerModuleAPI.Work.Result.SUCCESS:
                return Result.success();
            default:
                return Result.failure();
        }
    }


    private Data.Builder rescheduleData() {
        return new Data.Builder().putBoolean(DATA_RESCHEDULE, true);
    }

    @Override
    public void onStopped() {
        work.onStopped();
        super.onStopped();
    }

    /**
     * Reuses this request's module name and id, so the replacement runs the same module after
     * timeout milliseconds.
     */
    private void reschedule(long timeout) {
        Facade.reschedule(
                getApplicationContext(),
                workTag,
                toWMConstraints(work.getRescheduleConstraints()),
                getId(),
                timeout);
    }

    protected void cancel() {
        Facade.cancel(getApplicationContext(), getId());
    }

    /**
     * Only the NETWORK bit is read and any other bit is ignored, so 0 yields empty constraints.
     */
    public static Constraints toWMConstraints(int constraints) {
        Constraints.Builder builder = new Constraints.Builder();
        // bit 1: network connection required
        if ((constraints & SchedulerModuleAPI.Work.Constraints.NETWORK) != 0) {
            builder.setRequiredNetworkType(NetworkType.CONNECTED);
        }
        return builder.build();
    }

    public static class Facade {

        private Facade() {}

        public static UUID schedule(Context context, String name, Constraints constrains) {
            return schedule(context, name, constrains, 0L);
        }

        public static UUID schedule(Context context, String name, long timeout) {
            return schedule(context, name, new Constraints.Builder().build(), timeout);
        }

        /**
         * timeout is the initial delay in milliseconds, so 0 lets the work run once its
         * constraints are met; the returned id is what reschedule and cancel(Context, UUID) take.
         */
        public static UUID schedule(Context context, String name, Constraints constrains, long timeout) {
            Data inputData = new Data.Builder().putString(DATA_WORK_TAG, name).build();

            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RescheduleWorker.class)
                    .addTag(TAG)
                    .setConstraints(constrains)
                    .setInputData(inputData)
                    .setInitialDelay(timeout, TimeUnit.MILLISECONDS)
                    .build();

            WorkManager.getInstance(context.getApplicationContext()).enqueue(request);
            return request.getId();
        }

        public static void reschedule(Context context, String name, Constraints constrains, UUID id, long timeout) {
            Context appContext = context.getApplicationContext();

            // LiveData observers must be added on the main thread, while doWork calls this from a
            // background thread, so the registration is posted there.
            Handler mainThreadHandler=new Handler(Looper.getMainLooper());

            mainThreadHandler.post(() -> {
                LiveData<WorkInfo> liveData = WorkManager.getInstance(appContext).getWorkInfoByIdLiveData(id);
                liveData.observeForever(new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {
                        Log.e("my_work_manager", "reschedule on thread : " + Thread.currentThread().getName());
                        // onChanged fires on every state change, and nothing happens until the
                        // output carries the reschedule flag; the observer then removes itself, so
                        // the replacement is enqueued once.
                        if (workInfo.getOutputData().getBoolean(DATA_RESCHEDULE, false)) {
                            // The new request gets a new id, so a caller holding the first id no
                            // longer tracks the chain.
                            cancel(appContext, id);
                            schedule(appContext, name, constrains, timeout);
                            liveData.removeObserver(this);
                        }
                    }
                });
            });
        }

        /**
         * Cancels every request made through Facade, because each one carries TAG.
         */
        public static void cancel(Context context) {
            WorkManager.getInstance(context.getApplicationContext()).cancelAllWorkByTag(TAG);
        }

        public static void cancel(Context context, UUID id) {
            WorkManager.getInstance(context.getApplicationContext()).cancelWorkById(id);
        }

    }
}
