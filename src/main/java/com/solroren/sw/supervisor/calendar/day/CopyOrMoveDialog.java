/*
 * Asks the user to confirm a drop of a calendar item and writes the result to the database when OK
 * is tapped. newInstance stores the item and a copy flag in the fragment arguments. onCreateDialog
 * reads them back, picks one of four message strings from the flag and the supervisor mode, and
 * wires the buttons. On OK, a true flag loads the stored record, clones it with a fresh reminder
 * id and the passed model's dates, and saves it through DbEvent.saveEventFull. A false flag saves
 * the passed model through DbEvent.saveEvent, and both buttons call the listener when one is set.
 */
package com.solroren.sw.supervisor.calendar.day;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.event.reminder.db.ReminderDbModel;

public class CopyOrMoveDialog extends DialogFragment
{
    private static final String KEY_SELECTED_EVENT = "key_selected_event";
    private static final String KEY_IS_COPY = "KEY_IS_COPY";
    /**
     * Set only through setOnCopyButtonClickListener and not kept in the arguments; it may be null,
     * which both handlers check.
     */
    OnCopyButtonClickListener mListener;

    /**
     * isCopied decides the OK branch: true saves a clone of the stored record, false saves the
     * passed model itself.
     */
    public static CopyOrMoveDialog newInstance(EventModel eventModel, boolean isCopied)
    {
        final CopyOrMoveDialog cmd = new CopyOrMoveDialog();
        Bundle args = new Bundle();
        args.putSerializable(KEY_SELECTED_EVENT, eventModel);
        args.putBoolean(KEY_IS_COPY, isCopied);
        cmd.setArguments(args);
        return cmd;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final EventModel eventModel = (EventModel) getArguments().getSerializable(KEY_SELECTED_EVENT);
        final boolean isCopy = getArguments().getBoolean(KEY_IS_COPY);

        // Example: a supervisor mode of 1 with isCopy true gives
        // svm_calendar_drag_copy_routes_title, while any other mode with isCopy false gives
        // svm_calendar_drag_move_events_title; the name is then inserted in bold.
        final int titleResource;
        if (Preferences.getObj().I_SUPERVISOR_MODE.get().intValue() == 1) {
            titleResource = isCopy ? R.string.svm_calendar_drag_copy_routes_title : R.string.svm_calendar_drag_move_routes_title;
        } else {
            titleResource = isCopy ? R.string.svm_calendar_drag_copy_events_title : R.string.svm_calendar_drag_move_events_title;
        }

        // Blocks back press and outside taps, so only OK or Cancel closes the dialog.
        setCancelable(false);
        return new AlertDialog.Builder(getContext(), R.style._AlertDialogThemeRounded)
                .setMessage(Html.fromHtml(getContext().getResources().getString(
                        titleResource,
                        "<b>" + eventModel.mName + "</b>")))
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    if (isCopy) {
                        // Builds the copy from the database record found by mEventId and the
                        // passed model's start and end, not from the passed model.
                        EventModel fullEventModel = DbEvent.getFullEventModel(eventModel.mEventId, eventModel.getDateStart(), eventModel.getDateEnd());
                        EventModel newEventModel = new EventModel(fullEventModel);
                        // The clone gets a reminder with a new GUID tied to
                        // newEventModel.mEventId, carrying over minutes and both statuses; with no
                        // source reminder, none is set here.
                        if (fullEventModel.getReminders() != null) {
                            newEventModel.setReminders(
                                    new ReminderDbModel(Commons.makeNewGuidForDB(), newEventModel.mEventId,
                                            fullEventModel.getReminders().getMinutes(),
                                            fullEventModel.getReminders().getReminderStatus(),
                                            fullEventModel.getReminders().getStatus()));
                        }
                        // Only start and end come from the passed model; the rest comes from the
                        // loaded record.
                        newEventModel.mDateStart = eventModel.mDateStart;
                        newEventModel.mDateEnd = eventModel.mDateEnd;
                        DbEvent.saveEventFull(newEventModel, true);
                    } else {
                        // Saves the passed model itself, with whatever dates it carries, instead
                        // of a clone.
                        DbEvent.saveEvent(eventModel, false, true);
                    }

                    if (Preferences.getObj().I_SUPERVISOR_MODE.get().intValue() == 1) {
                        Toast.makeText(getContext(), R.string.svm_saving_route, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), R.string.svm_saving_event, Toast.LENGTH_SHORT).show();
                    }

                    if (mListener != null) {
                        mListener.onCopyButtonClick();
                    }
                })
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                    // Cancel also calls the listener, so the caller hears about every closing of
                    // the dialog.
                    if (mListener != null) {
                        mListener.onCopyButtonClick();
                    }
                })
                .setCancelable(false)
                .create();
    }

    public void setOnCopyButtonClickListener(OnCopyButtonClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Takes no arguments, so the caller cannot tell OK from Cancel through it.
     */
    public interface OnCopyButtonClickListener {
        void onCopyButtonClick();
    }
}
