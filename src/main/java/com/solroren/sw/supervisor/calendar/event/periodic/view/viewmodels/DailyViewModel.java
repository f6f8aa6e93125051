/*
 * Edits a daily recurrence that repeats either every N days or on week days 1 to 5. The
 * constructor derives the starting mode and interval from the stored recurrence, marks the model
 * daily, then starts the binder. Saving and building results read the interval back from the
 * binder.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.view.viewmodels;

import android.os.Bundle;
import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic.Recurrence;
import com.solroren.sw.supervisor.calendar.event.periodic.view.binders.DailyBinder;
import com.solroren.sw.supervisor.calendar.event.periodic.view.binders.interfaces.DailyUICallback;

public class DailyViewModel extends BaseViewModel<DailyBinder> implements DailyUICallback {

    private final int daily = 0;

    private String interval;

    private boolean isEveryDaySelected;

    public DailyViewModel(Recurrence model, DailyBinder binder) {
        super(model, binder);
        interval = model.interval == null ? "1" : String.valueOf(model.interval);
        // A stored interval is kept only if the stored type is daily or unset; for example, a
        // weekly model with interval 3 starts here at 1.
        interval = model.recurrenceType == null || model.recurrenceType.equals(daily) ? String.valueOf(interval) : "1";
        // Every-day mode is chosen unless a daily model has a days string, which the weekday mode
        // writes. This is read before the type is overwritten below.
        isEveryDaySelected = !(model.recurrenceType == null || model.recurrenceType.equals(daily)) || TextUtils.isEmpty(model.daysOfWeekStr);
        model.recurrenceType = daily;
        binder.setViewModelCallback(this).init();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        fillFields(model);
    }

    private void fillFields(Recurrence recurrence) {
        if (isEveryDaySelected) {
            String intervalStr = binder.getInterval();
            // An empty field gives 1; non-numeric text makes parseInt throw NumberFormatException.
            recurrence.interval = TextUtils.isEmpty(intervalStr) ? 1 : Integer.parseInt(intervalStr);
            model.daysOfWeekStr = null;
        } else {
            // every weekday: days 1 to 5
            recurrence.daysOfWeekStr = "1, 2, 3, 4, 5,";
        }
    }

    @Override
    public boolean isEveryDaySelected() {
        return isEveryDaySelected;
    }

    @Override
    public String getInterval() {
        return interval;
    }

    @Override
    public void setEveryDaySelected(boolean isEveryDaySelected) {
        this.isEveryDaySelected = isEveryDaySelected;
    }

    @Override
    public void setEveryWeekDaySelected(boolean isEveryWeekDaySelected) { }

    @Override
    public int getRecurrenceType() {
        return daily;
    }

    @Override
    protected void fillRecurrenceFields(Recurrence recurrence) {
        fillFields(recurrence);
        // The weekday branch of fillFields leaves interval unset, so it is fixed at 1 here.
        if(!isEveryDaySelected)
            recurrence.interval = 1;
    }
}
