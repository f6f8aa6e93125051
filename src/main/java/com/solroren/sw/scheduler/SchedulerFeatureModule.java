/*
 * Feature module named SchedulerModule that hands out functions by tag.
 * "SchedulerModule.ScheduleWork" yields a function of context, module name and constraint flags
 * that enqueues a RescheduleWorker request without delay and returns its id.
 * "SchedulerModule.CancelWork" yields an action that cancels every such request. Any other tag
 * gives null.
 */
package com.solroren.sw.scheduler;

import android.content.Context;

import com.solroren.sw.scheduler.function.Action1;
import com.solroren.sw.scheduler.function.Function3;
import com.solroren.swe.modular_base.FeatureModule;

import java.util.Objects;
import java.util.UUID;

public class SchedulerFeatureModule implements FeatureModule {

    @Override
    public String getName() {
        return "SchedulerModule";
    }

    @Override
    public String[] getTags() {
        return new String[0];
    }

    @Override
    public <T> T get(String tag) {
        if (Objects.equals(tag, "SchedulerModule.ScheduleWork")) {
            // Unchecked cast: the caller's target type must match this Function3, or the error
            // surfaces where the value is used.
            return (T) provideRescheduleWorkFunction();
        } else if (Objects.equals(tag, "SchedulerModule.CancelWork")) {
            return (T) provideCancelWorkAction();
        } else {
            return null;
        }
    }

    private Function3<Context, String, Integer, UUID> provideRescheduleWorkFunction() {
        return (context, name, flag) -> RescheduleWorker.Facade.schedule(context, name, RescheduleWorker.toWMConstraints(flag));
    }

    private Action1<Context> provideCancelWorkAction() {
        return RescheduleWorker.Facade::cancel;
    }

}
