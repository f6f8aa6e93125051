/*
 * Shows seven toggle buttons, Sunday to Saturday, inside a parent group and converts their state
 * to and from a string of day indexes, 0 for Sunday through 6 for Saturday. Call order is the
 * constructor, which clears the parent, then init to inflate and collect the buttons, then
 * setData. One listener is told whether no day is selected after data loads, when the listener is
 * registered, and on each toggle.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solroren.sw.SWE.R;

import java.util.ArrayList;
import java.util.List;

public class WeekDaysCompoundView {

    private List<CircularToggleButton> buttonsList;
    private ViewGroup parent;

    public WeekDaysCompoundView(ViewGroup parent) {
        this.parent = parent;
        buttonsList = new ArrayList<>(7);
        parent.removeAllViews();
    }

    public WeekDaysCompoundView setData(String value) {
        if (value == null) {
            return this;
        }

        // With no buttons yet, before init, the loop does nothing. The match is a substring check
        // on single digits: "1,5," checks Monday and Friday.
        for (int i = 0; i < buttonsList.size(); i++) {
            // setChecked fires each changed button's listener, so the outer listener may run
            // several times before the final call below.
            buttonsList.get(i).setChecked(value.contains(i + ""));
        }

        if (listener != null){
            listener.onSelectionChanged(isNothingSelected());
        }
        return this;
    }

    private OnCheckedChangeListener listener;

    public WeekDaysCompoundView setCheckedChangedListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        // The listener must be non-null, since it is called at once with the current state.
        listener.onSelectionChanged(isNothingSelected());

        return this;
    }

    public interface OnCheckedChangeListener{
        void onSelectionChanged(boolean nothingSelected);
    }

    public String getData() {
        String res = "";
        for (int i = 0; i < buttonsList.size(); i++) {
            // Each checked day adds its index and a comma, so Monday and Friday give "1,5,".
            res = res.concat(buttonsList.get(i).isChecked() ? (i + ",") : "");
        }
        // No checked days give null rather than an empty string.
        return TextUtils.isEmpty(res) ? null : res;
    }


    public WeekDaysCompoundView init(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.week_days_compound_view, parent, false);
        initViews(root);
        parent.addView(root);
        return this;
    }

    private void initViews(View root) {
        // The add order fixes each day's index, from Sunday at 0 to Saturday at 6.
        buttonsList.add(root.findViewById(R.id.sunday));
        buttonsList.add(root.findViewById(R.id.monday));
        buttonsList.add(root.findViewById(R.id.tuesday));
        buttonsList.add(root.findViewById(R.id.wednesday));
        buttonsList.add(root.findViewById(R.id.thursday));
        buttonsList.add(root.findViewById(R.id.friday));
        buttonsList.add(root.findViewById(R.id.saturday));

        for (CircularToggleButton button : buttonsList) {
            button.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (listener != null) {
                    // A newly checked button proves something is selected, so the scan is skipped.
                    if (isChecked) {
                        listener.onSelectionChanged(false);
                    } else {
                        listener.onSelectionChanged(isNothingSelected());
                    }
                }
            });
        }
    }

    private boolean isNothingSelected() {
        for (CircularToggleButton button : buttonsList) {
            if (button.isChecked()) {
                return false;
            }
        }
        return true;
    }

    public void setEnabled(boolean enabled) {
        for (CircularToggleButton button : buttonsList) {
            button.setEnabled(enabled);
        }
    }
}
