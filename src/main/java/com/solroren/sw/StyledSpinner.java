/*
 * Wraps a Spinner behind a Material text field so a selection looks like a styled, hinted input.
 * The constructor inflates the layout, reads the optional hint attribute, gives each child a fresh
 * id and turns the EditText into a trigger: a click or gaining focus opens the spinner's popup,
 * and the soft keyboard is suppressed. setSelection moves the spinner and writes the matching text
 * into the EditText through a replaceable index-to-string function. Most other methods forward to
 * the spinner, the text field or the EditText.
 */
package com.solroren.sw;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.module.synchronization.R;

import java.util.function.Function;

public class StyledSpinner extends LinearLayout {

    private TextInputLayout mTextInputLayout;
    private EditText mEditText;
    private Spinner mSpinner;
    /**
     * Default label: a negative index or a null adapter item gives ""; otherwise the item's
     * toString(). It needs an adapter to be set first.
     */
    private Function<Integer, String> valueFromPosition = (idx) -> {
        Object item = idx >= 0 ? mSpinner.getAdapter().getItem(idx) : null;
        return item == null ? "" : item.toString();
    };

    public StyledSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.styled_spinner, this, true);

        String hint = null;
        // Try-with-resources closes the TypedArray on exit; hint stays null when the attribute is
        // absent.
        try (TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.StyledSpinner, 0, 0)) {
            hint = a.getString(R.styleable.StyledSpinner_hint);
        }

        mTextInputLayout = findViewById(R.id.styled_spinner_layout);
        mEditText = findViewById(R.id.styled_spinner_text);
        mSpinner = findViewById(R.id.styled_spinner_spinner);

        // Fresh ids keep two instances in one hierarchy from giving their children the same ids
        // from the layout file.
        mTextInputLayout.setId(View.generateViewId());
        mEditText.setId(View.generateViewId());
        mSpinner.setId(View.generateViewId());

        if (hint != null) {
            mTextInputLayout.setHint(hint);
        }

        mEditText.setOnClickListener(v -> mSpinner.performClick());
        // Focus does not bring up the soft keyboard, since the text is chosen, not typed.
        mEditText.setShowSoftInputOnFocus(false);

        mEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Gaining focus opens the popup after a 150 ms delay, posted on the EditText.
                v.postDelayed(() -> mSpinner.performClick(), 150);
            }
        });
    }

    /**
     * Replaces the function setSelection uses to turn an index into the shown text, e.g. to show a
     * field of the item rather than its toString().
     */
    public void setValueFromPosition(Function<Integer, String> valueFromPosition) {
        this.valueFromPosition = valueFromPosition;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        super.setOnFocusChangeListener(listener);
    }

    public void setHint(String hint) {
        mTextInputLayout.setHint(hint);
    }

    public final void setText(CharSequence text) {
        mEditText.setText(text);
    }

    public final Editable getText() {
        return mEditText.getText();
    }

    public final EditText getEditText() {
        return mEditText;
    }

    public final TextInputLayout getTextInputLayout() {
        return mTextInputLayout;
    }

    /**
     * The text changes only through setSelection or setText; a pick made in the popup reaches only
     * the listener given to setOnItemSelectedListener.
     */
    public void setSelection(int idx) {
        mSpinner.setSelection(idx);
        setEditTextValue(idx);
    }

    public void setSelection(int idx, boolean animate) {
        mSpinner.setSelection(idx, animate);
        setEditTextValue(idx);
    }

    private void setEditTextValue(int idx) {
        // A negative index, such as -1 for no selection, leaves the current text unchanged.
        if (idx >= 0) {
            mEditText.setText(valueFromPosition.apply(idx));
        }
    }

    /**
     * super.setEnabled is not called, so only the three children change state, not this layout
     * itself.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mTextInputLayout.setEnabled(enabled);
        mEditText.setEnabled(enabled);
        mSpinner.setEnabled(enabled);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        // The listener goes to the EditText, so touches on other parts of this layout do not reach
        // it.
        mEditText.setOnTouchListener(l);
    }

    public void setAdapter(SpinnerAdapter adapter) {
        mSpinner.setAdapter(adapter);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mSpinner.setOnItemSelectedListener(listener);
    }

    /**
     * Keyed tags are stored on the spinner, so getTag(key) here and on the spinner return the same
     * value; the unkeyed setTag is not redirected.
     */
    @Override
    public void setTag(int key, Object tag) {
        mSpinner.setTag(key, tag);
    }

    @Override
    public Object getTag(int key) {
        return mSpinner.getTag(key);
    }

    public Object getSelectedItem() {
        return mSpinner.getSelectedItem();
    }

    public Long getSelectedItemId() {
        // The spinner's long id is autoboxed into a Long.
        return mSpinner.getSelectedItemId();
    }

    public int getSelectedItemPosition() {
        return mSpinner.getSelectedItemPosition();
    }

    public int getCount() {
        return mSpinner.getCount();
    }

    public SpinnerAdapter getAdapter() {
        return mSpinner.getAdapter();
    }

    public View getSelectedView() {
        return mSpinner.getSelectedView();
    }

    public Object getItemAtPosition(int position) {
        return mSpinner.getItemAtPosition(position);
    }
}
