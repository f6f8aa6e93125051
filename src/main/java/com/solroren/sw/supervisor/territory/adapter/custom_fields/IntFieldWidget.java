/*
 * Integer-range custom field with signed "from" and "to" text boxes. Each keystroke parses the
 * text into the IntCF bound, with empty text or a lone minus sign stored as null, and reports the
 * change. When a box loses focus, the range is normalised: a missing bound copies the other, and a
 * start above the end raises the end. Apply is then enabled only when both bounds are present.
 * Apply fills any gap, copies the bounds into the applied range and notifies the listener. Clear
 * raises a flag so the next focus change skips normalisation once.
 */
package com.solroren.sw.supervisor.territory.adapter.custom_fields;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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
import com.solroren.sw.supervisor.territory.model.IntCF;

public class IntFieldWidget extends CustomFieldWidget implements View.OnFocusChangeListener {

    private EditText mNumFrom;
    private EditText mNumTo;
    /**
     * Fires on every edit, including the setText calls made by this class, so any text written
     * here also updates the model.
     */
    private TextWatcher mNumFromWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            IntCF intCF = (IntCF) mCustomField;
            intCF.setFrom(getValidInteger(s.toString()));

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
            IntCF intCF = (IntCF) mCustomField;
            intCF.setTo(getValidInteger(s.toString()));

            mOnCustomFieldListener.onValuesChanged(mCustomField);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Set by onClearClicked; the next onFocusChange skips normalisation and resets it, so clearing
     * is not undone by the copy-across rules.
     */
    private boolean mClearingFlag;

    public IntFieldWidget(Context context) {
        super(context);
        inflateView(context);
        onFinishInflate();
    }

    /**
     * The layout inflater calls onFinishInflate after this XML constructor, so only the
     * one-argument constructor calls it by hand.
     */
    public IntFieldWidget(Context context, AttributeSet attrs) {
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
        IntCF customField = (IntCF) mCustomField;
        // A missing bound shows as empty text, and this setText also passes through the watchers,
        // which write null back.
        if (customField.hasValueFrom()) {
            mNumFrom.setText(String.valueOf(customField.getFrom()));
        } else {
            mNumFrom.setText("");
        }

        if (customField.hasValueTo()) {
            mNumTo.setText(String.valueOf(customField.getTo()));
        } else {
            mNumTo.setText("");
        }

        if (customField.hasValueFrom() && customField.hasValueTo()) {
            btnApply.setEnabled(true);
        } else {
            btnApply.setEnabled(false);
        }

        if (customField.isApplied()) {
            chipViewText.setText(mCustomField.getAsString());
            chipView.setVisibility(View.VISIBLE);
        } else {
            chipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starts disabled until a bound pair is known, either from restoreData or after a focus
        // change.
        btnApply.setEnabled(false);
        mNumFrom = (EditText) findViewById(R.id.custom_field_num_from);
        mNumTo = (EditText) findViewById(R.id.custom_field_num_to);
        mNumTo.addTextChangedListener(mNumToWatcher);
        mNumFrom.addTextChangedListener(mNumFromWatcher);
        mNumFrom.setOnFocusChangeListener(this);
        mNumTo.setOnFocusChangeListener(this);
        mNumFrom.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        mNumTo.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // Both filters run on each edit: the regex filter accepts only text matching the shared
        // integer format, and the second filter is applied after it.
        mNumFrom.setFilters(new InputFilter[]{
                new PartialRegexInputFilter(NumericInputWidget.INTEGER_FORMAT_REGEX),
                new NumericInputWidget.MaxIntegerCheck()});
        mNumTo.setFilters(new InputFilter[]{
                new PartialRegexInputFilter(NumericInputWidget.INTEGER_FORMAT_REGEX),
                new NumericInputWidget.MaxIntegerCheck()});
    }
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!mClearingFlag) {
            IntCF customField = (IntCF) mCustomField;
            switch (view.getId()) {
                case R.id.custom_field_num_from:

                    // Leaving "from" with from=7 and to=3 sets the "to" text to 7. Leaving it with
                    // from empty and to=4 sets "from" to 4.
                    if (!hasFocus) {
                        if (customField.hasValueFrom()) {

                            if (!customField.hasValueTo()) {
                                mNumTo.setText(String.valueOf(customField.getFrom()));
                            } else {
                                if (customField.getFrom() > customField.getTo()) {
                                    mNumTo.setText(String.valueOf(customField.getFrom()));
                                }
                            }

                        } else {
                            if (customField.hasValueTo()) {
                                mNumFrom.setText(String.valueOf(customField.getTo()));
                            }
                        }
                    }

                    break;
                case R.id.custom_field_num_to:

                    // Leaving "to" fills an empty "from" from "to". If from is above to, it raises
                    // "to" to equal "from", so from=9 and to=2 gives to=9. Leaving "to" empty
                    // copies "from" into it.
                    if (!hasFocus) {
                        if (customField.hasValueTo()) {
                            if (!customField.hasValueFrom()) {
                                mNumFrom.setText(String.valueOf(customField.getTo()));
                            } else {
                                if (customField.getFrom() > customField.getTo()) {
                                    mNumTo.setText(String.valueOf(customField.getFrom()));
                                }
                            }
                        } else {
                            if (customField.hasValueFrom()) {
                                mNumTo.setText(String.valueOf(customField.getFrom()));
                            }
                        }
                    }
                    break;
            }

            if (customField.hasValueFrom() && customField.hasValueTo()) {
                btnApply.setEnabled(true);
            } else {
                btnApply.setEnabled(false);
            }
        } else {
            mClearingFlag = false;
        }
        // The keyboard is hidden on any focus loss, even on the pass skipped after a clear.
        if (!hasFocus) {
            hideKeyboard(view);
        }
    }

    /**
     * Treats "" and "-" as no value, so a half-typed negative number does not fail to parse.
     */
    private Integer getValidInteger(String s) {
        return TextUtils.isEmpty(s) || s.equals("-") ? null : Integer.valueOf(s);
    }

    @Override
    public void onApplyClicked() {
        IntCF customField = (IntCF) mCustomField;

        // Fills the missing bound from the other, in the model and the text. The setText then runs
        // through the watcher again and reports the change.
        if (!customField.hasValueFrom()) {
            customField.setFrom(customField.getTo());
            mNumFrom.setText(String.valueOf(customField.getFrom()));
        } else {
            if (!customField.hasValueTo()) {
                customField.setTo(customField.getFrom());
                mNumTo.setText(String.valueOf(customField.getTo()));
            }
        }
        customField.setIsApplied(true);
        customField.setAppliedFrom(customField.getFrom());
        // If from is above to, the applied and selected ends are both raised to from. For example,
        // from=8 and to=5 applies 8..8, but the "to" text is not rewritten here.
        if (customField.getFrom() > customField.getTo()) {
            customField.setAppliedTo(customField.getFrom());
            customField.setTo(customField.getFrom());
        } else {
            customField.setAppliedTo(customField.getTo());
        }
        mOnCustomFieldListener.onApplyClick(mCustomField);
    }

    @Override
    public void onClearClicked() {
        // The flag is raised before the listener runs, so the focus change that follows the clear
        // skips normalisation.
        mClearingFlag = true;
        mOnCustomFieldListener.onClearClick(mCustomField);
    }
}
