/*
 * Shows a dialog that cannot be dismissed by back press or an outside tap, letting the user pick
 * how a calendar item is saved, then writes the choice to the database. newInstance packs the item
 * and the option labels into the fragment arguments, and onCreateDialog reads them back to build a
 * single-choice list under a bold title. On OK, row 1 saves the passed model through
 * DbEvent.saveEvent. Row 0 loads the stored record, clones it with a fresh reminder id and the
 * passed model's dates, and saves that through DbEvent.saveEventFull. Both OK and Cancel call the
 * listener when one is set, so the caller can react after either outcome.
 */
package com.solroren.sw.supervisor.calendar.day;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.event.reminder.db.ReminderDbModel;

public class CopyMoveDialog extends DialogFragment {

    private static final String KEY_SELECTED_EVENT  = "key_selected_event";
    private static final String KEY_CHOOSE_OPTIONS = "key_choose_options";
    /**
     * Set only through setOnCopyMoveButtonClickListener and not kept in the arguments; it may be
     * null, which both button handlers check.
     */
    OnCopyMoveButtonClickListener mListener;

    /**
     * Creates a dialog for copying or moving an event
     * The default option is copy whole event
     */
    public static CopyMoveDialog newInstance(EventModel eventModel, String[] options) {
        // Index 0 of options is the preselected row and the one that triggers the full copy; index
        // 1 triggers the plain save of the passed model.
        final CopyMoveDialog cmd = new CopyMoveDialog();
        Bundle args = new Bundle();
        args.putSerializable(KEY_SELECTED_EVENT, eventModel);
        args.putStringArray(KEY_CHOOSE_OPTIONS, options);
        cmd.setArguments(args);
        return cmd;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Reads back the Bundle filled in newInstance.
        final EventModel eventModel = (EventModel) getArguments().getSerializable(KEY_SELECTED_EVENT);
        String[] items = getArguments().getStringArray(KEY_CHOOSE_OPTIONS);

        TextView title = new TextView(getContext());
        // A supervisor-mode value of 1 picks the route wording and any other value the event
        // wording; the name is wrapped in <b> and the formatted string goes through Html.fromHtml
        // so the name renders bold.
        if (Preferences.getObj().I_SUPERVISOR_MODE.get().intValue() == 1) {
            title.setText(Html.fromHtml(getContext().getResources().getString(R.string.svm_calendar_drag_routes_title,
                    "<b>" + eventModel.mName + "</b>")));
        } else {
            title.setText(Html.fromHtml(getContext().getResources().getString(R.string.svm_calendar_drag_events_title,
                    "<b>" + eventModel.mName + "</b>")));
        }

        title.setTextSize(20);
        title.setPadding(20, 20, 20, 10);

        // Blocks back press and outside taps on the fragment, so the dialog closes only through OK
        // or Cancel, and both of those reach the listener.
        setCancelable(false);
        // Row 0 starts checked; the item click handler is empty because the OK handler reads the
        // checked row from the list view itself.
        return new AlertDialog.Builder(getContext(), R.style._AlertDialogThemeRounded)
                .setCustomTitle(title)
                .setSingleChoiceItems(items, 0, (dialog, which) -> {

                })
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    // Example: with options {"Copy","Move"} left as preselected, selectedItem is 0
                    // and the full copy runs; a position other than 0 or 1 saves nothing but still
                    // shows the toast and calls the listener.
                    int selectedItem = alertDialog.getListView().getCheckedItemPosition();

                    //move one route only
                    if (selectedItem == 1) {
                        DbEvent.saveEvent(eventModel, false, true);
                    }
                    //copy whole route
                    else if (selectedItem == 0) {
                        // Loads the stored record by mEventId and the passed model's start and
                        // end, then clones it with the copy constructor, so the copy is built from
                        // the database record rather than from the passed model.
                        EventModel fullEventModel = DbEvent.getFullEventModel(eventModel.mEventId , eventModel.getDateStart(), eventModel.getDateEnd());
                        EventModel newEventModel = new EventModel(fullEventModel);
                        // The clone gets a reminder with a new GUID tied to
                        // newEventModel.mEventId, carrying over minutes and both statuses; when
                        // the source has no reminder, none is set here.
                        if (fullEventModel.getReminders() != null) {
                            newEventModel.setReminders(
                                    new ReminderDbModel(Commons.makeNewGuidForDB(), newEventModel.mEventId,
                                            fullEventModel.getReminders().getMinutes(),
                                            fullEventModel.getReminders().getReminderStatus(),
                                            fullEventModel.getReminders().getStatus()));
                        }
                        // Start and end come from the passed model; the rest of the clone comes
                        // from the loaded record.
                        newEventModel.mDateStart = eventModel.mDateStart;
                        newEventModel.mDateEnd = eventModel.mDateEnd;
                        DbEvent.saveEventFull(newEventModel, true);
                    }

                    // The toast wording follows the same supervisor-mode test as the title.
                    if (Preferences.getObj().I_SUPERVISOR_MODE.get().intValue() == 1) {
                        Toast.makeText(getContext(), R.string.svm_saving_route, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), R.string.svm_saving_event, Toast.LENGTH_SHORT).show();
                    }
                    if (mListener != null) {
                        mListener.onCopyMoveButtonClick();
                    }
                })
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                    // Cancel also calls the listener, so the caller is notified even when nothing
                    // was saved.
                    if (mListener != null) {
                        mListener.onCopyMoveButtonClick();
                    }
                })
                .setCancelable(false)
                .create();
    }

    public void setOnCopyMoveButtonClickListener(OnCopyMoveButtonClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Takes no arguments, so it reports only that a button closed the dialog, not which one or
     * what was saved.
     */
    public interface OnCopyMoveButtonClickListener {
        void onCopyMoveButtonClick();
    }
}
