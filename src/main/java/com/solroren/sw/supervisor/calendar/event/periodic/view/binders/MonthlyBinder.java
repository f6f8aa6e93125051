/*
 * Binds the monthly recurrence panel, which offers two exclusive modes: an absolute day of month
 * with a month interval, or a relative rule picked from two spinners with its own month interval.
 * bindView looks up the widgets, attaches the radio listener, and applies the callback's state to
 * the radios, fields and spinners. It then attaches the text watchers and finally reports once
 * whether the active mode has an empty field. The getters read the widgets back, turning empty
 * text into 1 and each spinner into its selected position.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.view.binders;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.event.periodic.view.binders.interfaces.MonthlyUICallback;
import com.solroren.sw.supervisor.inventorization.utils.InputFilterMinMax;

public class MonthlyBinder extends BaseViewBinder<MonthlyUICallback> {

    private RadioButton mAbsoluteRadio;
    private EditText mAbsoluteDayEdit;
    private TextView mAbsoluteText1;
    private EditText mAbsoluteIntervalEdit;
    private TextView mAbsoluteText2;

    private RadioButton mRelativeRadio;
    private Spinner mRelativeConditionSpinner;
    private Spinner mRelativeDaySpinner;
    private TextView mRelativeText1;
    private EditText mRelativeIntervalEdit;
    private TextView mRelativeText2;

    public MonthlyBinder(ViewGroup parent, LayoutInflater inflater) {
        super(parent, inflater);
    }

    @Override
    protected View onCreateView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.part_recurrence_monthly, parent, false);
    }

    @Override
    protected void bindView(View inflatedView) {
        initViews(inflatedView);

        // Only the newly checked button acts. It sends the type code to the callback (2 for
        // absolute, 3 for relative), unchecks the other radio, and reports whether any field of
        // its own mode is empty. The unchecking runs this listener again with isChecked false,
        // which does nothing.
        CompoundButton.OnCheckedChangeListener checkListener = (button, isChecked) -> {
            switch (button.getId()) {
                case R.id.monthly_absolute_radio:
                    if (isChecked) {
                        viewModelCallback.onTypeSelected(2);
                        mRelativeRadio.setChecked(false);
                        viewModelCallback.onSelectionChanged(TextUtils.isEmpty(mAbsoluteDayEdit.getText()) || TextUtils.isEmpty(mAbsoluteIntervalEdit.getText()));
                    }
                    break;
                case R.id.monthly_relative_radio:
                    if (isChecked) {
                        viewModelCallback.onTypeSelected(3);
                        mAbsoluteRadio.setChecked(false);
                        viewModelCallback.onSelectionChanged(TextUtils.isEmpty(mRelativeIntervalEdit.getText()));
                    }
                    break;
            }
        };

        // The listener is attached before the initial setChecked calls below, so those calls
        // already report the starting type to the callback.
        mAbsoluteRadio.setOnCheckedChangeListener(checkListener);
        mRelativeRadio.setOnCheckedChangeListener(checkListener);

        // Relative is set first so that the absolute line decides the outcome. Example: with
        // isAbsolute true, relative is set false with no callback, then absolute is checked,
        // giving onTypeSelected(2) and an emptiness check against the layout's initial field text.
        // With isAbsolute false, relative is checked, giving onTypeSelected(3) and unchecking
        // absolute, and the second line then changes nothing.
        mRelativeRadio.setChecked(!viewModelCallback.isAbsolute());
        mAbsoluteRadio.setChecked(viewModelCallback.isAbsolute());

        mAbsoluteDayEdit.setFilters(new InputFilter[]{new InputFilterMinMax("1", "31")});
        mAbsoluteDayEdit.setText(String.valueOf(viewModelCallback.getAbsoluteDayOfMonth()));

        mAbsoluteIntervalEdit.setFilters(new InputFilter[]{new InputFilterMinMax("1", "12")});
        mAbsoluteIntervalEdit.setText(String.valueOf(viewModelCallback.getAbsoluteInterval()));

        mRelativeIntervalEdit.setFilters(new InputFilter[]{new InputFilterMinMax("1", "12")});
        mRelativeIntervalEdit.setText(String.valueOf(viewModelCallback.getRelativeInterval()));

        initSpinners();
        // Watchers are attached only after the fields hold their initial text, so the setText
        // calls above do not reach them.
        initTextWatchers();

        // Recomputes the empty-field flag now that the fields are filled. This replaces the value
        // reported while the radios were being set above.
        viewModelCallback.onSelectionChanged(
                viewModelCallback.isAbsolute()
                        ? TextUtils.isEmpty(mAbsoluteDayEdit.getText()) || TextUtils.isEmpty(mAbsoluteIntervalEdit.getText())
                        : TextUtils.isEmpty(mRelativeIntervalEdit.getText()));

    }

    private void initTextWatchers() {

        // Shared by both absolute fields. It reports emptiness only if absolute was already
        // checked, and then checks it. If absolute was not checked, that setChecked runs the radio
        // listener, which sends onTypeSelected(2) and a fresh emptiness report. Example: with
        // relative selected and the user typing into the day field, the watcher first reports
        // false, then the listener switches the type and reports again.
        TextWatcher absoluteTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                viewModelCallback.onSelectionChanged(mAbsoluteRadio.isChecked() && (TextUtils.isEmpty(mAbsoluteDayEdit.getText()) || TextUtils.isEmpty(mAbsoluteIntervalEdit.getText())));
                mAbsoluteRadio.setChecked(true);
            }
        };

        mAbsoluteDayEdit.addTextChangedListener(absoluteTextWatcher);
        mAbsoluteIntervalEdit.addTextChangedListener(absoluteTextWatcher);

        // The same pattern for the relative interval, whose own text is the only field checked for
        // that mode.
        mRelativeIntervalEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                viewModelCallback.onSelectionChanged(mRelativeRadio.isChecked() && TextUtils.isEmpty(s));
                mRelativeRadio.setChecked(true);
            }
        });
    }

    private void initSpinners() {

        ArrayAdapter adapter = ArrayAdapter.createFromResource(getContext(), R.array.monthly_condition, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        mRelativeConditionSpinner.setAdapter(adapter);

        ArrayAdapter dayAdapter = ArrayAdapter.createFromResource(getContext(), R.array.monthly_days, R.layout.simple_spinner_item);
        dayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        mRelativeDaySpinner.setAdapter(dayAdapter);


        // selecting a spinner item checks the relative radio; attached only after the initial selection is applied
        AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mRelativeRadio.setChecked(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        mRelativeDaySpinner.postDelayed(() -> {
            mRelativeConditionSpinner.setOnItemSelectedListener(selectedListener);
            mRelativeDaySpinner.setOnItemSelectedListener(selectedListener);
        }, 50);

        // Saved values are used directly as spinner positions, that is, indexes into the
        // monthly_condition and monthly_days arrays. They are applied before the delayed listener
        // attach above.
        mRelativeConditionSpinner.setSelection(viewModelCallback.getIndexOfWeek());
        mRelativeDaySpinner.setSelection(viewModelCallback.getRelativeDayOfMonth());
    }

    private void initViews(View view) {
        mAbsoluteRadio = view.findViewById(R.id.monthly_absolute_radio);
        mAbsoluteDayEdit = view.findViewById(R.id.monthly_absolute_days_number);
        mAbsoluteText1 = view.findViewById(R.id.monthly_absolute_label1);
        mAbsoluteIntervalEdit = view.findViewById(R.id.monthly_absolute_month_number);
        mAbsoluteText2 = view.findViewById(R.id.monthly_absolute_label2);
        mRelativeRadio = view.findViewById(R.id.monthly_relative_radio);
        mRelativeConditionSpinner = view.findViewById(R.id.monthly_relative_spinner1);
        mRelativeDaySpinner = view.findViewById(R.id.monthly_relative_spinner2);
        mRelativeText1 = view.findViewById(R.id.monthly_relative_label1);
        mRelativeIntervalEdit = view.findViewById(R.id.monthly_relative_month_number);
        mRelativeText2 = view.findViewById(R.id.monthly_relative_label2);
    }

    /**
     * Enables or disables every widget of both modes together, labels included; bindView must have
     * run first.
     */
    @Override
    public void setEnabled(boolean enable) {
        mAbsoluteRadio.setEnabled(enable);
        mAbsoluteDayEdit.setEnabled(enable);
        mAbsoluteText1.setEnabled(enable);
        mAbsoluteIntervalEdit.setEnabled(enable);
        mAbsoluteText2.setEnabled(enable);

        mRelativeRadio.setEnabled(enable);
        mRelativeConditionSpinner.setEnabled(enable);
        mRelativeDaySpinner.setEnabled(enable);
        mRelativeText1.setEnabled(enable);
        mRelativeIntervalEdit.setEnabled(enable);
        mRelativeText2.setEnabled(enable);
    }


    public int getAbsoluteDayOfMonth() {
        return validate(mAbsoluteDayEdit.getText().toString(), 1);
    }

    /**
     * Returns the default for empty text, otherwise the parsed number. For example, "" with
     * default 1 gives 1, and "15" gives 15. Which text can reach here depends on the
     * InputFilterMinMax set on each field.
     */
    private int validate(String text, int defaultValue) {
        return !TextUtils.isEmpty(text)
                ? Integer.parseInt(text)
                : defaultValue;
    }

    public int getAbsoluteInterval() {
        return validate(mAbsoluteIntervalEdit.getText().toString(), 1);
    }

    /**
     * Both relative values are zero-based spinner positions, the same form in which the callback
     * supplies them in initSpinners.
     */
    public int getIndexOfWeek() {
        return mRelativeConditionSpinner.getSelectedItemPosition();
    }

    public int getRelativeDayOfMonth() {
        return mRelativeDaySpinner.getSelectedItemPosition();
    }

    public int getRelativeInterval() {
        return validate(mRelativeIntervalEdit.getText().toString(), 1);
    }

}
