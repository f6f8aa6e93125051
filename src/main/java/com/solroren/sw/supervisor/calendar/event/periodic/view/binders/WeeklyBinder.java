/*
 * Binds the weekly recurrence panel: a week-interval field filtered with the strings "1" and "53",
 * plus a WeekDaysCompoundView of day toggles, both seeded from a WeeklyUICallback. Changes in
 * either control report to the callback through onSelectionChanged. getInterval and
 * getSelectedDays read the current values back as strings.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.view.binders;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.event.periodic.view.WeekDaysCompoundView;
import com.solroren.sw.supervisor.calendar.event.periodic.view.binders.interfaces.WeeklyUICallback;
import com.solroren.sw.supervisor.inventorization.utils.InputFilterMinMax;

public class WeeklyBinder extends BaseViewBinder<WeeklyUICallback> {
    EditText interval;
    TextView every;
    TextView week;
    WeekDaysCompoundView weekdays;

    /**
     * Kept from onCreateView because the base class holds its inflater privately. bindView passes
     * it to the day view's init.
     */
    LayoutInflater inflater;

    public WeeklyBinder(ViewGroup parent, LayoutInflater inflater) {
        super(parent, inflater);
    }

    @Override
    protected View onCreateView(ViewGroup parent, LayoutInflater inflater) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.part_recurrence_weekly, parent, false);
    }

    @Override
    protected void bindView(View inflatedView) {

        every = inflatedView.findViewById(R.id.weekly_text_every);
        week = inflatedView.findViewById(R.id.weekly_label);
        interval = inflatedView.findViewById(R.id.editText);
        interval.setFilters(new InputFilter[]{new InputFilterMinMax("1", "53")});
        // The text is set before the watcher is attached, so the seed value is not reported.
        interval.setText(viewModelCallback.getInterval());
        interval.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Guards the window in which weekdays is still null during the first bind. After
                // that, the report is true when the interval text or the day string is empty.
                if (weekdays == null) {
                    return;
                }
                viewModelCallback.onSelectionChanged(
                        TextUtils.isEmpty(s) || TextUtils.isEmpty(weekdays.getData())
                );
            }
        });
        // The day view is built only once, and a later bind reuses it and just reloads the data on
        // the next line, so the first bind loads the same data twice. Its toggle listener reports
        // true when a day change passes true or the interval is empty.
        if (weekdays == null) {
            weekdays = new WeekDaysCompoundView((ViewGroup) inflatedView.findViewById(R.id.week_days_container))
                    .init(inflater)
                    .setData(viewModelCallback.getWeekDays())
                    .setCheckedChangedListener(isChecked ->
                            viewModelCallback.onSelectionChanged(isChecked || TextUtils.isEmpty(interval.getText()))
                    );
        }

        weekdays.setData(viewModelCallback.getWeekDays());
    }


    @Override
    public void setEnabled(boolean enable) {
        weekdays.setEnabled(enable);
        every.setEnabled(enable);
        week.setEnabled(enable);
        interval.setEnabled(enable);
    }

    /**
     * Both getters return raw strings, which may be empty, and both need bindView to have run.
     */
    public String getInterval() {
        return interval.getText().toString();
    }
    public String getSelectedDays() {
        return weekdays.getData();
    }
}
