/*
 * Provides a text input for a questionnaire table, built from an edit field capped at 1998
 * characters and an optional barcode-scan button. Change detection works through focus. Gaining
 * focus records the converted text in mOldObj as the baseline and attaches the text watcher. Each
 * edit then compares the converted text with that baseline and, if it differs, moves the baseline
 * and calls onValueChanged. Losing focus detaches the watcher and lets subclasses fix the value
 * through reqFix and fixValue, while convert and isEqual let them give the text another type.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.SectionItem;
import com.solroren.sw.module.questionnaire.widgets.ActionListener;
import com.solroren.sw.module.questionnaire.widgets.OnSaveLastSelectedInputWidgetListener;

public class TableStringInputWidget extends TableQuestionnaireWidget implements TextWatcher,
        View.OnFocusChangeListener, TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Receives value-change and scan events; it must be set through setValueChangedListener before
     * the user edits or taps the scan button, since both paths call it without a null check.
     */
    protected ActionListener mActionListener;

    /**
     * Longest text the field accepts, enforced by the length filter set in the constructor.
     */
    private static final int MAX_EDIT_TEXT_LENGHT = 1998;

    protected final CustomErrorEditText mValueEditText;
    private final ImageView mBarcodeScanning;
    /**
     * Converted text at the last focus gain or the last reported change; afterTextChanged compares
     * against it so that only real changes are reported.
     */
    protected Object mOldObj = null;

    private OnSaveLastSelectedInputWidgetListener mOnSaveLastSelectedInputWidgetListener;

    public void setListItemPosition(int itemPosition) {
        mListItemPosition = itemPosition;
    }

    /**
     * Row position passed to the save listener on focus; stays -1 until setListItemPosition is
     * called.
     */
    private int mListItemPosition = -1;


    public TableStringInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_grid_questionnaire_string_input_widget);

        mValueEditText = (CustomErrorEditText) findViewById(R.id.questionnaire_string_input_value);
        mValueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_EDIT_TEXT_LENGHT)});
        mValueEditText.setOnFocusChangeListener(this);
        mValueEditText.setOnEditorActionListener(this);
        // Lets text longer than the visible area be scrolled inside the field.
        mValueEditText.setMovementMethod(new ScrollingMovementMethod());
        mValueEditText.setHint(R.string.questionnaire_empty_string_field_hint);
        mBarcodeScanning = (ImageView) findViewById(R.id.barcode_scanning);
        mBarcodeScanning.setOnClickListener(this);
    }

    @Override
    public void setBarcodeScanningVisibility(boolean visibility) {
        // False uses GONE, so the hidden button takes no layout space.
        mBarcodeScanning.setVisibility(visibility ? VISIBLE : GONE);
    }

    @Override
    public void updateScanImage(SectionItem section) {
        // The image is swapped only when the section shows scanning; otherwise the current image
        // stays.
        if (section.isBarcodeScanningVisible()) {
            mBarcodeScanning.setImageResource(section.getScanImage());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.barcode_scanning == id) {
            mActionListener.onScanBarcode();
        }
    }

    public void setOnSaveLastSelectedInputWidgetListener(OnSaveLastSelectedInputWidgetListener listener) {
        mOnSaveLastSelectedInputWidgetListener = listener;
    }

    @Override
    public void performClickOnInput() {
        // Focusing first runs onFocusChange, which sets the baseline and attaches the watcher,
        // before the keyboard is asked to open; getSystemService can return null, hence the check.
        mValueEditText.requestFocus();
        View rootView = getRootView();
        InputMethodManager imm = (InputMethodManager) rootView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(mValueEditText, 0);
    }

    @Override
    public void setErrorText(String errorText) {
        // An empty string clears the error by passing null to setError.
        mValueEditText.setError(errorText.isEmpty() ? null : errorText);
    }

    @Override
    public String getValue() {
        return mValueEditText.getText().toString();
    }

    @Override
    public void setValue(Object value) {
        // The value must be a String or null, or the cast throws ClassCastException; mOldObj is
        // left as is, so the next edit is compared against the earlier baseline.
        String text = (String) value;
        updateInputValueText(text);
    }

    @Override
    public boolean isEnabled() {
        return mValueEditText.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mValueEditText.setEnabled(enabled);
        // Disabling also drops the background tint; enabling does not restore it.
        if (!enabled)
            mValueEditText.setBackgroundTintList(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // We need to override for implement TextWatcher
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // We need to override for implement TextWatcher
    }

    @Override
    public void afterTextChanged(Editable result) {
        // For example, with baseline "ab", typing "c" gives "abc", which differs, so the baseline
        // becomes "abc" and the listener is called once; deleting back to "ab" reports again.
        if (isChanged(result.toString()))
            mActionListener.onValueChanged();
    }

    @Override
    public void setValueChangedListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // "Done" action button is pressed
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Clearing focus runs onFocusChange with hasFocus false, which detaches the watcher
            // and applies any fix before the keyboard is hidden.
            mValueEditText.clearFocus();
            InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(mValueEditText.getWindowToken(), 0);

            if (mOnSaveLastSelectedInputWidgetListener != null)
                mOnSaveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
        }
        // Returning false lets the editor also run its default handling of the action.
        return false;
    }

    /**
     * Both arguments are cast to String, so a subclass whose convert returns another type must
     * override this; for example null and "" are equal, "a" and null are not, and "a" and "a" are
     * equal through compareTo.
     */
    protected boolean isEqual(Object obj1, Object obj2) {

        // An empty and null strings are equal
        boolean ret = (obj1 == null || ((String) obj1).length() == 0) && (obj2 == null || ((String) obj2).length() == 0);

        if (!ret) {
            ret = (obj2 != null) && (obj1 != null) && (((String) obj1).compareTo((String) obj2) == 0);
        }

        return ret;
    }

    /**
     * Hook: returning true makes focus loss call fixValue with the current text; here no fix is
     * needed.
     */
    protected boolean reqFix(String text) {
        return false;
    }

    protected void fixValue(String text) {
    }

    /**
     * The field is written only when the converted value differs from the baseline or the raw text
     * differs from what it shows; for example, with baseline "x" and the field showing "x",
     * setValue("x") writes nothing.
     */
    protected void updateInputValueText(String value) {
        boolean doUpdateEditText = false;
        Object newObj = convert(value);

        if (!isEqual(mOldObj, newObj)) {
            doUpdateEditText = true;
        } else if (!mValueEditText.getText().toString().equals(value)) {
            doUpdateEditText = true;
        }

        if (doUpdateEditText) {
            mValueEditText.setText(value);
        }
    }

    /**
     * Returns true and moves the baseline only when the converted value differs, so repeated calls
     * with the same text report once.
     */
    protected boolean isChanged(String value) {
        boolean ret = false;

        Object newObj = convert(value);

        if (!isEqual(mOldObj, newObj)) {
            mOldObj = newObj;
            ret = true;
        }
        return ret;
    }

    /**
     * Identity conversion; subclasses can return a typed value for comparison.
     */
    protected Object convert(String value) {
        return value;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (R.id.questionnaire_string_input_value == id) {
            if (!hasFocus) {
                mValueEditText.setSelection(mValueEditText.getText().toString().length());
                // The watcher is removed before fixValue runs, so text rewritten by a fix does not
                // reach onValueChanged through this watcher.
                mValueEditText.removeTextChangedListener(this);
                String value = mValueEditText.getText().toString();
                if (reqFix(value))
                    fixValue(value);
            } else {
                if (mOnSaveLastSelectedInputWidgetListener != null) {
                    // Registers this field and its row position as the last selected input.
                    mOnSaveLastSelectedInputWidgetListener.onSaveLastSelectedInputWidget(mValueEditText);
                    mOnSaveLastSelectedInputWidgetListener.onSaveListItemPosition(mListItemPosition);
                }
                // The baseline is taken before the watcher is attached, so the text present at
                // focus counts as unchanged.
                mOldObj = convert(mValueEditText.getText().toString());
                mValueEditText.addTextChangedListener(this);
            }
        }
    }
}
