/*
 * Wraps a captioned EditText and reports edits to an ActionListener only when the converted value
 * really changes. Each edit flows through afterTextChanged into isChanged. That method converts
 * the text with convert, compares it with the last accepted value in mOldObj using isSame and
 * isEqual, and stores the new value when it differs. setValue uses the same comparison to skip
 * rewriting the field when the value is unchanged. Subclasses change what counts as a value by
 * overriding convert and isEqual. The widget also shows a target value label, an error line, and a
 * content indicator that asks the listener to launch content.
 */
package com.solroren.sw.supervisor.questionnaire.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.questionnaire.CDBContentState;
import com.solroren.sw.supervisor.questionnaire.MDBContentState;
import com.solroren.sw.module.questionnaire.enums.ResponseFormat;

/**
 * Widget which represents string user input fields.
 */

public class StringInputWidget extends LinearLayout implements TextWatcher, QuestionnaireWidget {
    /**
     * Caps the field at 2000 characters through a length filter; subclasses that replace the
     * filter array drop this cap.
     */
    private static final int MAX_EDIT_TEXT_LENGHT = 2000;

    protected final TextView mCaptionTextView;
    protected final EditText mValueEditText;
    protected final TextView mTargetValueTextView;
    protected TextView mError;
    protected ContentIndicatorWidget mContentIndicator;
    /**
     * Last value accepted by isChanged, in the form produced by convert; it starts as null, so an
     * empty field counts as unchanged.
     */
    private Object mOldObj = null;
    private ActionListener mActionListener;

    /**
     * Standard Constructor
     *
     * @param context Context instance
     * @param attrs   AttributeSet instance
     */
    public StringInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.svm_questionnaire_string_input_widget, this, true);

        mCaptionTextView = (TextView) findViewById(R.id.questionnaire_string_input_widget_label);
        mValueEditText = (EditText) findViewById(R.id.questionnaire_string_input_value);
        mValueEditText.addTextChangedListener(this);
        mTargetValueTextView = (TextView) findViewById(R.id.questionnaire_string_input_value_label);
        mError = (TextView) findViewById(R.id.questionnaire_string_input_widget_error);

        mValueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_EDIT_TEXT_LENGHT)});
        mValueEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all is switched off while focus is requested, so a tap focuses the field
                // without highlighting all of its text. It is then switched back on for later
                // focus changes.
                mValueEditText.setSelectAllOnFocus(false);
                mValueEditText.requestFocus();
                int flags = InputMethodManager.SHOW_FORCED;
                InputMethodManager imm = (InputMethodManager) mValueEditText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED asks for the soft keyboard even though the focus came from a click
                // handler.
                imm.showSoftInput(mValueEditText, flags);
                mValueEditText.setSelectAllOnFocus(true);
            }
        });

        mValueEditText.addTextChangedListener(this);

        mValueEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // On losing focus the cursor goes back to the start, so a long value is shown
                    // from its beginning.
                    mValueEditText.setSelection(0);
                }
            }
        });

        mContentIndicator = (ContentIndicatorWidget) findViewById(R.id.questionnaire_string_input_content_indicator);
        mContentIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with value changes, a listener must be set before this click can happen,
                // since it is used without a null check.
                mActionListener.onLaunchContent();
            }
        });
    }

    @Override
    public String getCaption() {
        return mCaptionTextView.getText().toString();
    }

    @Override
    public void setCaption(String caption) {
        mCaptionTextView.setText((caption == null) ? "" : caption);
    }

    public String getTargetValue() {
        return mTargetValueTextView.getText().toString();
    }

    public void setTargetValue(String targetValue) {
        // targetValue must not be null; an equal text is not set again.
        if ((!targetValue.equals(mTargetValueTextView.getText().toString())))
            mTargetValueTextView.setText(targetValue);
    }

    @Override
    public String getValue() {
        return mValueEditText.getText().toString();
    }

    @Override
    public void setValue(Object value) {
        // The value must be a String or null; other types fail the cast.
        updateInputValueText((String) value);
    }

    @Override
    public void setErrorText(String errorText) {
        // errorText must not be null; an empty string hides the error line, and anything else is
        // rendered as HTML.
        if (errorText.length() > 0) {
            mError.setText(Html.fromHtml(errorText));
            mError.setVisibility(VISIBLE);
        } else {
            mError.setVisibility(GONE);
        }
    }

    @Override
    public boolean isEnabled() {
        return mValueEditText.isEnabled();
    }

    @Override
    public void setEnabled(boolean state) {
        mValueEditText.setEnabled(state);
    }

    @Override
    public void setMDBContentState(MDBContentState state, ResponseFormat responseFormat) {
        if (mContentIndicator.getVisibility() == View.GONE && state != MDBContentState.CannotCreate)
            mContentIndicator.setVisibility(View.VISIBLE);
        mContentIndicator.setMDBContentState(state, responseFormat);
    }

    @Override
    public void setCDBContentState(CDBContentState state) {
        if (mContentIndicator.getVisibility() == View.GONE && state != CDBContentState.NotExists)
            mContentIndicator.setVisibility(View.VISIBLE);
        mContentIndicator.setCDBContentState(state);
    }

    public void setValueDrawable(int resId) {
        mValueEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A notification fires only when isChanged sees a new value. Programmatic text set by
        // updateInputValueText also passes through here and notifies the listener.
        if (isChanged(s.toString()))
            mActionListener.onValueChanged();
    }

    @Override
    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Subclasses override this to turn the text into their value type; the base form keeps the
     * text unchanged.
     */
    protected Object convert(String text) {
        return text;
    }

    protected boolean isEqual(Object objOne, Object objOther) {

        // Null and the empty string are both treated as empty, so null and "" compare equal.
        final boolean descrVoidOne = objOne == null || ((String) objOne).length() == 0;
        final boolean descrVoidOther = objOther == null || ((String) objOther).length() == 0;

        return descrVoidOne && descrVoidOther || objOther != null && objOne != null && ((String) objOne).compareTo((String) objOther) == 0;
    }

    protected void updateInputValueText(String newStrValue) {
        final Object newObj = convert(newStrValue);

        // Rewrites the field only when the converted value differs from the last accepted one. For
        // example, with mOldObj 5 in an integer subclass, setValue("05") converts to 5, so the
        // field keeps its current text.
        if (!isSame(mOldObj, newObj))
            mValueEditText.setText(newStrValue);
    }

    protected final boolean isChanged(String newText) {
        final Object newObj = convert(newText);
        final boolean isChanged = !isSame(mOldObj, newObj);

        // Storing the new value here means a repeated identical edit will not notify again.
        if (isChanged)
            mOldObj = newObj;

        return isChanged;
    }

    protected final boolean isSame(Object objOne, Object objOther) {
        // Handles the both-null case before isEqual, so subclass isEqual methods may assume at
        // least one side is non-null.
        return objOne == null && objOther == null || isEqual(objOne, objOther);

    }
}
