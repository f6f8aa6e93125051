/*
 * Shows a read-only details dialog for one event model. newInstance serializes the model into the
 * arguments, and onCreateDialog reads it back, reloads its recurrence, fills the labels of an
 * inflated layout and asks EventJoinsHelper whether the executor and supervisor sections should
 * appear. When the B_MARS_MODE preference is on, an org-structure caption built from the event's
 * representatives is also shown. onSaveInstanceState writes the model back under the same key, so
 * a recreated dialog is rebuilt from that model.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.event.edit.adapters.helpers.EventJoinsHelper;
import com.solroren.sw.supervisor.calendar.event.periodic.RecurrenceStringHelper;
import com.solroren.sw.supervisor.calendar.event.periodic.db.DbEventRecurrence;

import java.util.ArrayList;

public class EventInfoDetailFragmentDialog extends DialogFragment {
    private static final String BUNDLE_EVENT_MODEL = "BUNDLE_EVENT_MODEL";
    private EventModel mEventModel;

    public static EventInfoDetailFragmentDialog newInstance(EventModel eventModel) {
        EventInfoDetailFragmentDialog dialog = new EventInfoDetailFragmentDialog();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_EVENT_MODEL, eventModel);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        EventModel eventModel;
        // On first creation the model comes from the arguments; after recreation it comes from the
        // bundle written by onSaveInstanceState under the same key.
        if (savedInstanceState == null) {
            eventModel = (EventModel) getArguments().getSerializable(BUNDLE_EVENT_MODEL);
        } else {
            eventModel = (EventModel) savedInstanceState.getSerializable(BUNDLE_EVENT_MODEL);
        }
        mEventModel = eventModel;
        if (mEventModel == null)
            throw new RuntimeException("Can not get EventModel");

        EventJoinsHelper eventJoinsHelper = new EventJoinsHelper(getContext(), mEventModel);
        // The helper is initialised with the saved state before the hasExecutors and
        // hasSupervisors queries below use it.
        eventJoinsHelper.initInfoPanel(savedInstanceState);

        View content = inflater.inflate(R.layout.dialog_event_details, null);

        // The recurrence is looked up by event id each time the dialog is built and replaces
        // whatever the model carried, so the recurrence text below reflects that lookup.
        mEventModel.setRecurrence(DbEventRecurrence.getEventRecurrence(mEventModel.mEventId));
        ((TextView) content.findViewById(R.id.value_svm_event_name)).setText(mEventModel.mName);
        ((TextView) content.findViewById(R.id.value_svm_event_description)).setText(mEventModel.mDescription);
        ((TextView) content.findViewById(R.id.value_svm_event_category)).setText(DbEventCategoryType.getEventCategory(mEventModel.getCategoryId()).mName);
        ((TextView) content.findViewById(R.id.value_svm_event_type)).setText(DbEventCategoryType.getEventTypeModel(mEventModel.mEventTypeId).mName);
        ((TextView) content.findViewById(R.id.value_svm_event_date)).setText(mEventModel.getDisplayedDatetime(getActivity()));
        ((TextView) content.findViewById(R.id.value_svm_event_recurrence)).setText(RecurrenceStringHelper.getStringRepresentation(getContext(), mEventModel.getRecurrence()));
        ((TextView) content.findViewById(R.id.value_svm_event_employees)).setText(mEventModel.getEmployees());
        // Only in B_MARS_MODE is the staff type view filled; otherwise it keeps whatever the
        // layout gives it.
        if (Preferences.getObj().B_MARS_MODE.get()) {
            ((TextView) content.findViewById(R.id.value_svm_event_info_staff_type)).setText(checkWhichTitleShouldBeDisplayed());
        }
        // Each container is set to GONE when the helper reports no entries, so no empty labelled
        // rows appear, and its text is filled only when it is shown.
        content.findViewById(R.id.value_svm_event_connected_employees_container).setVisibility(
                eventJoinsHelper.hasExecutors() ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.value_svm_event_joined_supervisors_container).setVisibility(
                eventJoinsHelper.hasSupervisors() ? View.VISIBLE : View.GONE);
        if (eventJoinsHelper.hasExecutors())
            ((TextView) content.findViewById(R.id.value_svm_event_connected_employees)).setText(eventJoinsHelper.getExecutor());
        if (eventJoinsHelper.hasSupervisors())
            ((TextView) content.findViewById(R.id.value_svm_event_joined_supervisors)).setText(eventJoinsHelper.getSupervisors());


        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_svm_event_actionbar_details)
                .setView(content)
                .setPositiveButton(R.string.button_ok, (dialogInterface, i) -> dialogInterface.dismiss())
                .create();
        // Only the OK button closes the dialog; a touch outside it does nothing.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Picks the caption form from the representatives list. An empty list gives the caption with
     * an empty value (type 2), and a single entry gives the caption plus that entry (type 1). With
     * several entries, the first is shown only if every entry equals it: ["A","A"] gives "caption:
     * A", while ["A","B"] gives "caption: ".
     */
    private String checkWhichTitleShouldBeDisplayed() {
        String result = "";
        // Type 2 means caption only, and type 2 - 1 = 1 means caption followed by a value.
        int REQUIRED_REPRESENTATIVE_TYPE = 2;
        ArrayList<String> representatives = mEventModel.getRepresantatives();
        if (representatives.size() == 0) {
            result = setRepresentativeTypeText(REQUIRED_REPRESENTATIVE_TYPE, "");
        } else {
            if (representatives.size() == 1) {
                result = setRepresentativeTypeText(REQUIRED_REPRESENTATIVE_TYPE - 1, representatives.get(0));
            } else {
                String rightChain = representatives.get(0);
                boolean hasDifferentRepresentatives = false;
                // Every entry, including the first, is compared with the first; the loop does not
                // stop early once a difference is found.
                for (String chain : representatives) {
                    if (!chain.equals(rightChain))
                        hasDifferentRepresentatives = true;
                }
                // the value is shown only when all representatives are the same
                result = setRepresentativeTypeText(hasDifferentRepresentatives ? REQUIRED_REPRESENTATIVE_TYPE : REQUIRED_REPRESENTATIVE_TYPE - 1, rightChain);
            }
        }
        return result;
    }

    /**
     * Builds the caption string followed by ": ", and for type 1 also the value, so "North" gives
     * caption + ": North". Any type other than 1 or 2 returns an empty string.
     */
    private String setRepresentativeTypeText(int type, String value) {
        String result = "";
        switch (type) {
            case 1:
                result = getString(R.string.svm_mars_event_add_org_structure_caption).concat(": ".concat(value));
                break;
            case 2:
                result = getString(R.string.svm_mars_event_add_org_structure_caption).concat(": ");
                break;
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the current model lets onCreateDialog restore it from savedInstanceState instead
        // of from the arguments.
        outState.putSerializable(BUNDLE_EVENT_MODEL, mEventModel);
        super.onSaveInstanceState(outState);
    }
}
