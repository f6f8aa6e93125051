/*
 * Shared base for the recurrence view models: each holds the stored Recurrence and a binder, and
 * builds a fresh Recurrence from the subclass's type and field values. Selection changes from the
 * binder go to a listener, or are held until one is set and then replayed to it.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.view.viewmodels;

import android.os.Bundle;

import com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic.Recurrence;
import com.solroren.sw.supervisor.calendar.event.periodic.view.binders.BaseViewBinder;
import com.solroren.sw.supervisor.calendar.event.periodic.view.binders.interfaces.UICallback;

@SuppressWarnings("unchecked")
public abstract class BaseViewModel<T extends BaseViewBinder> implements UICallback {

    protected Recurrence model;

    protected T binder;

    protected OnSelectionChangeListener listener;

    protected Boolean isNothingSelected = null;

    public BaseViewModel(Recurrence model, T binder) {
        this.binder = binder;
        this.model = model;
    }

    public void setEnabled(boolean isEnabled) {
        binder.setEnabled(isEnabled);
    }

    public abstract int getRecurrenceType();

    protected abstract void fillRecurrenceFields(Recurrence recurrence);

    /**
     * Copies id and startDate from the model and sets the type before the subclass fills its
     * fields. The result is a new object, and the model itself is not changed here.
     */
    public Recurrence getResultRecurrence() {
        Recurrence recurrence = new Recurrence();
        recurrence.id = model.id;
        recurrence.startDate = model.startDate;
        recurrence.recurrenceType = getRecurrenceType();
        fillRecurrenceFields(recurrence);
        return recurrence;
    }

    public abstract void onSaveInstanceState(Bundle bundle);

    /**
     * Without a listener only the latest value is kept, and earlier ones are overwritten.
     */
    public void onSelectionChanged(boolean isSelected) {
        if (listener != null)
            listener.onSelectionChanged(isSelected);
        else
            isNothingSelected = isSelected;
    }
    public BaseViewModel setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.listener = listener;
        if(isNothingSelected != null)
            listener.onSelectionChanged(isNothingSelected);
        return this;
    }

    public interface OnSelectionChangeListener {

        void onSelectionChanged(boolean isSelected);

    }

}
