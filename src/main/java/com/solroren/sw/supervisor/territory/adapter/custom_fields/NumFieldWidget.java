/*
 * Edits a numeric range filter as two decimal text fields, a lower and an upper bound, that share
 * the inherited apply button, chip and listener. Typing writes each bound straight into the NumCF
 * model through a text watcher. Losing focus copies one bound into an empty other one and raises
 * the upper bound when it is below the lower one. Apply fills and orders the bounds again before
 * it records the applied range. A clear sets a one-shot flag so that the focus change it causes
 * does no correction.
 */
package com.solroren.sw.supervisor.territory.adapter.custom_fields;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.widgets.NumericInputWidget;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;
import com.solroren.sw.supervisor.territory.model.CustomField;
import com.solroren.sw.supervisor.territory.model.NumCF;

public class NumFieldWidget extends CustomFieldWidget implements View.OnFocusChangeListener {
    private EditText mNumFrom;
    private EditText mNumTo;

    // Set on clear so that the next focus change skips range correction
    private boolean mClearingFlag;

    /**
     * This constructor calls onFinishInflate itself because no XML inflation runs for this view.
     * The view's own children come from inflateView.
     */
    public NumFieldWidget(Context context) {
        super(context);
        inflateView(context);
        onFinishInflate();
    }

    /**
     * Layout inflation calls onFinishInflate after this constructor, once the children that
     * inflateView added exist.
     */
    public NumFieldWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    @Override
    protected void inflateView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_custom_field_numeric, this);
    }

    @Override
    public void setCustomField(CustomField customField) {
        super.setCustomField(customField);
        restoreData();
    }

    @Override
    public void restoreData() {
        // The apply button is enabled only when both bounds hold a value, the same rule
        // onFocusChange uses. Each setText here also fires the watchers, which write the parsed
        // text back into the model and notify the listener.
        NumCF field = (NumCF) mCustomField;
        if (field.hasValueFrom())
            mNumFrom.setText(String.valueOf(field.getNumFrom()));
        else mNumFrom.setText("");

        if (field.hasValueTo())
            mNumTo.setText(String.valueOf(field.getNumTo()));
        else mNumTo.setText("");

        if (field.hasValueFrom() && field.hasValueTo())
            btnApply.setEnabled(true);
        else btnApply.setEnabled(false);

        if (field.isApplied()) {
            chipViewText.setText(mCustomField.getAsString());
            chipView.setVisibility(VISIBLE);
        } else chipView.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The button starts disabled until restoreData or a focus change finds both bounds set.
        btnApply.setEnabled(false);
        mNumFrom = findViewById(R.id.custom_field_num_from);
        mNumTo = findViewById(R.id.custom_field_num_to);

        mNumFrom.addTextChangedListener(mNumFromWatcher);
        mNumTo.addTextChangedListener(mNumToWatcher);

        mNumFrom.setOnFocusChangeListener(this);
        mNumTo.setOnFocusChangeListener(this);


        // Both fields get the same pair of filters. The regex filter admits partial decimal input,
        // so getValidDouble must cope with a lone "-".
        mNumFrom.setFilters(new InputFilter[]{ new PartialRegexInputFilter(NumericInputWidget.DECIMAL_FORMAT_REGEX),
                                               new NumericInputWidget.DecimalInputCheck(21, 9) });
        mNumTo.setFilters(new InputFilter[]{ new PartialRegexInputFilter(NumericInputWidget.DECIMAL_FORMAT_REGEX),
                                             new NumericInputWidget.DecimalInputCheck(21, 9) });
    }

    private TextWatcher mNumFromWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Each keystroke and each programmatic setText stores the parsed value, or null for
        // unparsable partial input, and then notifies the listener.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ((NumCF) mCustomField).setNumFrom(getValidDouble(s.toString()));
            mOnCustomFieldListener.onValuesChanged(mCustomField);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher mNumToWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ((NumCF) mCustomField).setNumTo(getValidDouble(s.toString()));
            mOnCustomFieldListener.onValuesChanged(mCustomField);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Empty text or a bare minus sign gives null, meaning no bound. For example "-" gives null and
     * "12.5" gives 12.5. Any other text the filters let through goes to Double.valueOf.
     */
    private Double getValidDouble(String s) {
        if (TextUtils.isEmpty(s) || s.equals("-"))
            return null;
        return Double.valueOf(s);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // A clear sets mClearingFlag, so the first focus change after it only resets the flag.
        // That stops the corrections below from refilling fields that are being cleared.
        if (!mClearingFlag) {
            NumCF field = (NumCF) mCustomField;
            switch (v.getId()) {
                case R.id.custom_field_num_from:
                    // For example, if From loses focus holding 10 while To is empty, To is set to
                    // "10.0". Its watcher then stores 10.0 as the upper bound.
                    if (!hasFocus)
                        if (field.hasValueFrom()) {
                            if (!field.hasValueTo()) {
                                mNumTo.setText(String.valueOf(field.getNumFrom()));
                            } else {
                                // This compares the long-truncated values, so only a whole-number
                                // difference triggers the copy. onApplyClicked compares the full
                                // doubles.
                                if (field.getNumFrom().longValue() > field.getNumTo().longValue()) {
                                    mNumTo.setText(String.valueOf(field.getNumFrom()));
                                }
                            }
                        } else if (field.hasValueTo()) {
                            mNumFrom.setText(String.valueOf(field.getNumTo()));
                        }

                    break;
                case R.id.custom_field_num_to:
                    if (!hasFocus)
                        if (field.hasValueTo()) {
                            if (!field.hasValueFrom()) {
                                mNumFrom.setText(String.valueOf(field.getNumTo()));
                            } else {
                                // Whichever field lost focus, an inverted range is resolved by
                                // raising To to From, never by lowering From.
                                if (field.getNumFrom().longValue() > field.getNumTo().longValue()) {
                                    mNumTo.setText(String.valueOf(field.getNumFrom()));
                                }
                            }
                        } else if (field.hasValueFrom()) {
                            mNumTo.setText(String.valueOf(field.getNumFrom()));
                        }
                    break;
            }
            if (field.hasValueFrom() && field.hasValueTo())
                btnApply.setEnabled(true);
            else btnApply.setEnabled(false);
        } else
            mClearingFlag = false;

        // The keyboard is hidden on every focus loss, including the one skipped by the clearing
        // flag.
        if (!hasFocus) {
            hideKeyboard(v);
        }
    }

    @Override
    public void onApplyClicked() {
        NumCF field = (NumCF) mCustomField;
        // A missing bound takes the other one's value, so a range with one bound becomes a single
        // point. Both the model and the text field are updated.
        if (!field.hasValueFrom()) {
            field.setNumFrom(field.getNumTo());
            mNumFrom.setText(String.valueOf(field.getNumFrom()));
        } else if (!field.hasValueTo()) {
            field.setNumTo(field.getNumFrom());
            mNumTo.setText(String.valueOf(field.getNumTo()));
        }

        field.setIsApplied(true);
        field.setAppliedFrom(field.getNumFrom());
        // If From is greater than To, the applied range collapses to From. For example, From 8 and
        // To 3 give an applied range of 8 to 8, and the model's To becomes 8. The To text field
        // itself is left unchanged here.
        if (field.getNumFrom() > field.getNumTo()) {
            field.setAppliedTo(field.getNumFrom());
            field.setNumTo(field.getNumFrom());
        } else field.setAppliedTo(field.getNumTo());


        mOnCustomFieldListener.onApplyClick(mCustomField);
    }

    @Override
    public void onClearClicked() {
        // The flag is raised before the listener runs, so the focus change that clearing causes
        // skips range correction.
        mClearingFlag = true;
        mOnCustomFieldListener.onClearClick(mCustomField);
    }
}
