/*
 * Free-text questionnaire input limited to 2000 characters, with a hint row whose text can be
 * copied into the field by tapping it or its icon. Change detection runs only while the field has
 * focus: gaining focus records the current text as the baseline mOldObj and attaches the
 * TextWatcher, and each edit that differs from the baseline notifies the listener and becomes the
 * new baseline. Losing focus detaches the watcher and runs the reqFix and fixValue hooks.
 * Subclasses can change how text is compared by overriding convert and isEqual.
 */
package com.solroren.sw.general.questionnaire.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public class StringInputWidget extends QuestionnaireWidget
        implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    private static final int MAX_EDIT_TEXT_LENGHT = 2000;

    private final View mHintContainer;
    private final TextView mHintText;

    protected ActionListener mActionListener;
    protected Object mOldObj = null;
    protected final EditText mValueEditText;
    protected final TextView mTargetValueTextView;
    private final ImageView mHintIcon;

    @SuppressWarnings("WeakerAccess")
    public StringInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_questionnaire_string_input_widget);

        mHintContainer = findViewById(R.id.questionnaire_hint_container);
        mHintText = (TextView) findViewById(R.id.questionnaire_hint_string_input_value);
        mValueEditText = (EditText) findViewById(R.id.questionnaire_string_input_value);
        mTargetValueTextView = (TextView) findViewById(R.id.questionnaire_string_input_value_label);
        mHintIcon = (ImageView) findViewById(R.id.input_preresponce_icon);

        mValueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_EDIT_TEXT_LENGHT)});

        mValueEditText.setOnClickListener(this);
        mValueEditText.setOnFocusChangeListener(this);
        mContentIndicator.setOnClickListener(this);
        mHintIcon.setOnClickListener(this);
        mHintText.setOnClickListener(this);
    }

    /**
     * Sets the label text only when it differs; targetValue must be non-null.
     */
    public void setTargetValue(String targetValue) {
        if (!targetValue.equals(mTargetValueTextView.getText().toString())) {
            mTargetValueTextView.setText(targetValue);
        }
    }

    @Override
    public String getValue() {
        return mValueEditText.getText().toString();
    }

    @Override
    public void setValue(Object value) {
        // The value is cast to String, so callers must pass a String or null.
        updateInputValueText((String) value);
    }

    @Override
    public void setHint(Object valHint) {
        if (valHint == null) {
            mHintContainer.setVisibility(GONE);
        } else {
            mHintContainer.setVisibility(VISIBLE);
            mHintText.setText(String.valueOf(valHint));
        }
    }

    /**
     * Reports the edit field's state, which setEnabled keeps in step with the widget.
     */
    @Override
    public boolean isEnabled() {
        return mValueEditText.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mValueEditText.setEnabled(enabled);
        mContentIndicator.setEnabled(enabled);
    }

    public void setValueDrawable(int resId) {
        // Places the drawable at the right end of the field; the zeros leave the other three sides
        // without a drawable.
        mValueEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    // --------------------------------------------------------------------
    // TextWatcher implementation
    // --------------------------------------------------------------------
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Notifies only when the text differs from the baseline; for example with baseline "ab",
        // typing "c" notifies and makes "abc" the new baseline.
        if (isChanged(editable.toString())) {
            mActionListener.onValueChanged();
        }
    }

    @Override
    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Hook for subclasses; isEqual casts both sides to String, so an override that returns another
     * type needs a matching isEqual.
     */
    protected Object convert(String value) {
        return value;
    }

    protected boolean isEqual(Object objOld, Object objNew) {

        // null and the empty string count as the same empty value, so null against "" is equal,
        // while "a" against "A" is not.
        boolean isOldEmpty = (objOld == null || ((String) objOld).length() == 0);
        boolean isNewEmpty = (objNew == null || ((String) objNew).length() == 0);

        return isOldEmpty && isNewEmpty
                || (objNew != null && objOld != null && ((String) objOld).compareTo((String) objNew) == 0);
    }

    /**
     * Compares with the current text, not the baseline, and only sets the text when they differ.
     */
    protected void updateInputValueText(String strValue) {
        // Since the watcher is attached only while focused, setting a value on an unfocused field
        // does not notify the listener.
        Object obj = convert(strValue);
        if (!isEqual(convert(mValueEditText.getText().toString()), obj)) {
            mValueEditText.setText(strValue);
        }
    }

    protected boolean isChanged(String newInput) {

        boolean rValue;
        Object newObj = convert(newInput);

        // Example: with baseline "ab", input "abc" returns true and moves the baseline to "abc"; a
        // repeated "abc" then returns false.
        rValue = !isEqual(mOldObj, newObj);

        if (rValue) {
            mOldObj = newObj;
        }
        return rValue;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.questionnaire_string_input_value:
                // Select-all is turned off while this tap requests focus so the tap does not
                // select the whole text, then turned back on for focus gained in other ways.
                mValueEditText.setSelectAllOnFocus(false);
                mValueEditText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) mValueEditText.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mValueEditText, InputMethodManager.SHOW_FORCED);
                mValueEditText.setSelectAllOnFocus(true);

                break;
            case R.id.content_indicator:
                mActionListener.onLaunchContent();
                break;
            case R.id.input_preresponce_icon:
                placeDefault();
                break;
            case R.id.questionnaire_hint_string_input_value:
                placeDefault();
                break;
        }
    }

    private void placeDefault() {
        // The listener is called directly because the watcher is not attached while the field has
        // no focus.
        mValueEditText.setText(mHintText.getText());
        mActionListener.onValueChanged();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.questionnaire_string_input_value:
                if (!hasFocus) {
                    // Moves the cursor to the start when focus leaves.
                    mValueEditText.setSelection(0);
                    // Detached before fixValue runs, so text an override sets there does not pass
                    // through afterTextChanged.
                    mValueEditText.removeTextChangedListener(this);
                    String sValue = mValueEditText.getText().toString();
                    if (reqFix(sValue)) {
                        fixValue(sValue);
                    }
                } else {
                    // The baseline is taken from the text at focus time, so text set while
                    // unfocused is not counted as a user change.
                    mOldObj = convert(mValueEditText.getText().toString());
                    mValueEditText.addTextChangedListener(this);
                }
                break;
        }

    }

    /**
     * Hooks: on focus loss, when reqFix returns true, fixValue receives the text; here reqFix
     * always returns false.
     */
    protected void fixValue(@SuppressWarnings("unused") String sNewValue) {
    }

    protected boolean reqFix(@SuppressWarnings("unused") String sNewValue) {
        return false;
    }
}
