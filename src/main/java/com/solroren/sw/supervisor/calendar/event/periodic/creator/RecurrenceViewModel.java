/*
 * Saves an event's recurrence off the main thread and reports completion through LiveData.
 * saveRecurrence stores the event model and the create/edit flag in fields that the worker thread
 * then reads. allDone is set to false before the work starts and posted as true after the last
 * database step.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.creator;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.event.periodic.db.DbEventRecurrence;

/**
 * ViewModel to save recurrence
 */
public class RecurrenceViewModel extends ViewModel
{
    public static final String DIALOG_TAG_PROGRESS = "DIALOG_TAG_PROGRESS";
    private final MutableLiveData<Boolean> allDone = new MutableLiveData<>();
    private boolean mCreateNew;
    private EventModel mEventModel;

    public RecurrenceViewModel()
    {
    }

    public void saveRecurrence(EventModel eventModel, boolean createNew)
    {
        // These fields are read by the worker thread started in save(), so they are assigned
        // before that thread starts.
        mCreateNew = createNew;
        mEventModel = eventModel;
        // setValue updates observers synchronously and, as LiveData requires, must be called on
        // the main thread; observers therefore see false before any saving begins.
        allDone.setValue(false);
        save();
    }

    public MutableLiveData<Boolean> getAllDone()
    {
        return allDone;
    }

    private void save()
    {
        new Thread(() -> {
            // When editing, the existing recurrent events are deleted first, so that the events
            // generated below replace them.
            if (!mCreateNew)
            {
                DbEventRecurrence.deleteRecurrentEventForEdit(mEventModel);
            }

            DbEventRecurrence.saveEventRecurrence(mEventModel.getRecurrence());
            DbEventRecurrence.generateRecurrentEvents(mEventModel);
            DbEventRecurrence.fillRecurrentEventsInfo(mEventModel);
            DbEventRecurrence.deleteMockEvent(mEventModel.mEventId);

            // postValue is used because this runs on the worker thread; observers receive true on
            // the main thread after every database call above has returned.
            allDone.postValue(true);
        }).start();
    }
}
