/*
 * Binds the daily recurrence panel: an interval field and two exclusive options, every N days or
 * every weekday, whose state is read from and written to a DailyUICallback. Initial values go into
 * the widgets first. The check listeners are attached 50 ms later, so that setup does not report
 * back to the callback as user changes.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.view.binders;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.event.periodic.view.binders.interfaces.DailyUICallback;
import com.solroren.sw.supervisor.inventorization.utils.InputFilterMinMax;

public class DailyBinder extends BaseViewBinder<DailyUICallback> {
    TextView text;
    EditText days;
    RadioButton everyDay;
    RadioButton everyWeekDay;

    public DailyBinder(ViewGroup parent, LayoutInflater inflater) {
        super(parent, inflater);
    }

    @Override
    protected View onCreateView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.part_recurrence_daily, parent, false);
    }

    @Override
    protected void bindView(View inflatedView) {

        // Keeps the two buttons exclusive by hand: checking one unchecks the other. Every change
        // of either, checked or unchecked, goes to its matching setter on the callback.
        CompoundButton.OnCheckedChangeListener checkListener = (button, isChecked) -> {
            switch (button.getId()) {
                case R.id.daily_radio1:
                    viewModelCallback.setEveryDaySelected(isChecked);
                    if (isChecked) {
                        everyWeekDay.setChecked(false);
                    }
                    break;
                case R.id.daily_radio2:
                    viewModelCallback.setEveryWeekDaySelected(isChecked);
                    if (isChecked) {
                        everyDay.setChecked(false);
                    }
                    break;
            }
        };

        everyDay = inflatedView.findViewById(R.id.daily_radio1);
        text = inflatedView.findViewById(R.id.daily_label);
        days = inflatedView.findViewById(R.id.daily_days_number);
        days.setFilters(new InputFilter[]{new InputFilterMinMax("1", "365")});
        days.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reports true when the field is empty, and any edit also checks the every-N-days
                // option.
                viewModelCallback.onSelectionChanged(TextUtils.isEmpty(s));
                everyDay.setChecked(true);
            }
        });
        // The watcher is already attached, so this setText runs afterTextChanged, which reports to
        // the callback and checks everyDay; the next line then overrides that from the model.
        // everyWeekDay is looked up only afterwards, which works because no check listener is
        // attached yet to reach it. Example: with isEveryDaySelected false, everyDay is checked by
        // the watcher, unchecked on the next line, and everyWeekDay ends up checked.
        days.setText(String.valueOf(viewModelCallback.getInterval()));
        everyDay.setChecked(viewModelCallback.isEveryDaySelected());
        everyWeekDay = inflatedView.findViewById(R.id.daily_radio2);
        everyWeekDay.setChecked(!viewModelCallback.isEveryDaySelected());


        everyWeekDay.postDelayed(() -> {
            // listeners are attached only after the initial state has been applied
            everyDay.setOnCheckedChangeListener(checkListener);
            everyWeekDay.setOnCheckedChangeListener(checkListener);
        }, 50);
    }

    @Override
    public void setEnabled(boolean enable) {
        days.setEnabled(enable);
        everyDay.setEnabled(enable);
        everyWeekDay.setEnabled(enable);
        text.setEnabled(enable);
    }

    /**
     * Returns the raw field text, which may be empty.
     */
    public String getInterval() {
        return days.getText().toString();
    }
}
