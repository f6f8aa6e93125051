package com.solroren.sw.supervisor.territory;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.CalendarFilterState;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Adds the given outlets (comma-separated ids) to one of the user's events of the next
 * {@value #DAYS_AHEAD} days whose outlets may be edited, picked from a single-choice list.
 */
public class AddOutletsToEventDialog extends DialogFragment {

    private static final String ARG_OUTLET_IDS = "ARG_OUTLET_IDS";
    private static final String ARG_COUNT = "ARG_COUNT";
    private static final String BUNDLE_SELECTED = "BUNDLE_SELECTED";
    private static final int DAYS_AHEAD = 30;

    private int mSelected = -1;

    public static AddOutletsToEventDialog newInstance(String outletIds, int count) {
        AddOutletsToEventDialog dialog = new AddOutletsToEventDialog();
        Bundle args = new Bundle();
        args.putString(ARG_OUTLET_IDS, outletIds);
        args.putInt(ARG_COUNT, count);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) mSelected = savedInstanceState.getInt(BUNDLE_SELECTED, -1);
        final String outletIds = requireArguments().getString(ARG_OUTLET_IDS);
        final int count = requireArguments().getInt(ARG_COUNT);

        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        int today = (int) Math.round(JulianDay.dateToJulianDay(noon));
        final List<EventModel> events = new ArrayList<>();
        for (EventModel e : DbEvent.createEvents(new CalendarFilterState(), today, today + DAYS_AHEAD).getItems()) {
            if (!e.mIsScheduled || e.mIsEditOutlet) events.add(e);
        }

        final ListView listView = new ListView(requireContext());
        final ArrayAdapter<EventModel> adapter = new ArrayAdapter<EventModel>(requireContext(), 0, events) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_add_outlet_to_event_single, parent, false);
                EventModel e = getItem(position);
                ((TextView) v.findViewById(R.id.item_event_title)).setText(e.mName);
                ((TextView) v.findViewById(R.id.item_event_date)).setText(DateUtils.formatDateRange(getContext(),
                        e.getDateStart(), e.getDateEnd(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                RadioButton radio = v.findViewById(R.id.item_event_radio_btn);
                radio.setChecked(position == mSelected);
                radio.setClickable(false);
                return v;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            mSelected = position;
            adapter.notifyDataSetChanged();
        });

        return new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_svm_territory_menu_option_add_to_event)
                .setView(listView)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_ok, (d, w) -> {
                    if (mSelected < 0 || mSelected >= events.size() || count == 0) return;
                    DbOutlets.addOutletsToEvent(outletIds, events.get(mSelected).mEventId);
                })
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_SELECTED, mSelected);
    }
}
