/*
 * Edits a monthly recurrence in one of two modes: an absolute day of the month, or a relative day
 * given by a week index and a day. Both modes get starting values so the binder can show either,
 * but only the stored mode takes its values from the model. The chosen mode is tracked in type and
 * changed by the binder through onTypeSelected. Saving reads the field values back from the
 * binder.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.view.viewmodels;

import android.os.Bundle;

import com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic.Recurrence;
import com.solroren.sw.supervisor.calendar.event.periodic.view.binders.MonthlyBinder;
import com.solroren.sw.supervisor.calendar.event.periodic.view.binders.interfaces.MonthlyUICallback;

public class MonthlyViewModel extends BaseViewModel<MonthlyBinder> implements MonthlyUICallback {

    /**
     * Recurrence type codes for the two monthly modes; the daily and weekly view models use 0 and
     * 1.
     */
    public static final int TYPE_ABSOLUTE = 2;
    public static final int TYPE_RELATIVE = 3;

    public static final String ABSOLUTE_DAY_OF_MONTH = "absoluteDayOfMonth";
    public static final String INDEX_OF_WEEK = "indexOfWeek";
    public static final String RELATIVE_DAY_OF_MONTH = "relativeDayOfMonth";
    public static final String TYPE = "type";
    public static final String ABSOLUTE_INTERVAL = "absoluteInterval";
    public static final String RELATIVE_INTERVAL = "relativeInterval";

    private int mAbsoluteInterval;
    private int mAbsoluteDayOfMonth;
    private int mIndexOfWeek;
    private int mRelativeDayOfMonth;
    private int mRelativeInterval;

    private int type;

    public MonthlyViewModel(Recurrence model, MonthlyBinder binder) {
        super(model, binder);
        initData(model);

        //*** init layout
        binder.setViewModelCallback(this).init();
    }

    private void initData(Recurrence model) {
        // Each field takes the model value only when the stored type matches its mode, and a
        // default otherwise. For example, type 3 with dayOfMonth 2, indexOfWeek 1 and interval 2
        // gives relative values 1, 2, 2 and absolute day 1, interval 1.
        mAbsoluteDayOfMonth = model.dayOfMonth != null && Integer.valueOf(TYPE_ABSOLUTE).equals(model.recurrenceType) ? model.dayOfMonth : 1;
        mAbsoluteInterval = model.interval != null && Integer.valueOf(TYPE_ABSOLUTE).equals(model.recurrenceType) ? model.interval : 1;
        mIndexOfWeek = model.indexOfWeek != null && Integer.valueOf(TYPE_RELATIVE).equals(model.recurrenceType) ? model.indexOfWeek : 0;
        mRelativeDayOfMonth = model.dayOfMonth != null && Integer.valueOf(TYPE_RELATIVE).equals(model.recurrenceType) ? model.dayOfMonth : 0;
        mRelativeInterval = model.interval != null && Integer.valueOf(TYPE_RELATIVE).equals(model.recurrenceType) ? model.interval : 1;

        // Any type other than 2 or 3, including null or a daily 0, starts in absolute mode, and
        // the model is updated to match.
        type = model.recurrenceType != null
                && (model.recurrenceType.equals(TYPE_ABSOLUTE) || model.recurrenceType.equals(TYPE_RELATIVE)) ?
                model.recurrenceType : TYPE_ABSOLUTE;
        model.recurrenceType = type;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        fillRecurrenceFields(model);
    }

    @Override
    public int getRecurrenceType() {
        return type;
    }

    /**
     * Monthly intervals come from the mode-specific getters, and this method always returns null.
     */
    @Override
    public String getInterval() {
        return null;
    }

    @Override
    protected void fillRecurrenceFields(Recurrence recurrence) {
        // Any type other than TYPE_ABSOLUTE takes the relative branch, including an unchecked
        // value from onTypeSelected.
        if (type == TYPE_ABSOLUTE) {
            recurrence.dayOfMonth = binder.getAbsoluteDayOfMonth();
            recurrence.interval = binder.getAbsoluteInterval();
        } else {
            recurrence.indexOfWeek = binder.getIndexOfWeek();
            recurrence.interval = binder.getRelativeInterval();
            recurrence.dayOfMonth = binder.getRelativeDayOfMonth();
        }
    }

    @Override
    public int getAbsoluteDayOfMonth() {
        return mAbsoluteDayOfMonth;
    }

    @Override
    public int getAbsoluteInterval() {
        return mAbsoluteInterval;
    }

    @Override
    public int getRelativeInterval() {
        return mRelativeInterval;
    }

    @Override
    public int getIndexOfWeek() {
        return mIndexOfWeek;
    }

    @Override
    public int getRelativeDayOfMonth() {
        return mRelativeDayOfMonth;
    }

    @Override
    public boolean isAbsolute() {
        return type == TYPE_ABSOLUTE;
    }

    @Override
    public void onTypeSelected(int type) {
        this.type = type;
    }

}
