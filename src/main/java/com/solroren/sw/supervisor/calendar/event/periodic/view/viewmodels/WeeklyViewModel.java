/*
 * Edits a weekly recurrence, type code 1, with an interval and a set of week days. The constructor
 * keeps stored values only for a weekly or untyped model, then sets the type and starts the
 * binder. Saving reads both values back from the binder.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.view.viewmodels;

import android.os.Bundle;
import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic.Recurrence;
import com.solroren.sw.supervisor.calendar.event.periodic.view.binders.WeeklyBinder;
import com.solroren.sw.supervisor.calendar.event.periodic.view.binders.interfaces.WeeklyUICallback;

public class WeeklyViewModel extends BaseViewModel<WeeklyBinder> implements WeeklyUICallback {

    private String interval;

    private String daysOfWeek;

    public WeeklyViewModel(Recurrence model, WeeklyBinder binder) {
        super(model,binder);
        interval = model.interval == null ? "1" : String.valueOf(model.interval);
        interval = model.recurrenceType == null || model.recurrenceType.equals(1) ? String.valueOf(interval) : "1";
        // A model of another type starts with no days, so a daily weekday string is not carried
        // over.
        daysOfWeek = model.recurrenceType == null || model.recurrenceType.equals(1) ? model.daysOfWeekStr : null;
        model.recurrenceType = 1;
        binder.setViewModelCallback(this)
                .init();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        fillRecurrenceFields(model);
    }

    @Override
    protected void fillRecurrenceFields(Recurrence recurrence) {
        String intervalStr = binder.getInterval();
        // An empty field gives 1; non-numeric text makes parseInt throw NumberFormatException.
        recurrence.interval = TextUtils.isEmpty(intervalStr) ? 1 : Integer.parseInt(intervalStr);
        recurrence.daysOfWeekStr = binder.getSelectedDays();
    }

    @Override
    public String getWeekDays() {
        return daysOfWeek;
    }

    @Override
    public String getInterval() {
        return interval;
    }

    @Override
    public int getRecurrenceType() {
        return 1;
    }
}
