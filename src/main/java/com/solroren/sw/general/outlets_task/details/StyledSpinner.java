/*
 * Composite field that looks like a Material text input but takes its value from an inner Spinner.
 * Tapping or focusing the EditText opens the spinner's dropdown and the soft keyboard stays off.
 * The text changes only through setText or setSelection, and setSelection writes the text that
 * valueFromPosition gives for the chosen position. Most other methods pass straight through to the
 * inner spinner, so adapter, listener, tags and selection state all live there.
 */
package com.solroren.sw.general.outlets_task.details;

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
import com.solroren.sw.SWE.R;

import java.util.function.Function;

public class StyledSpinner extends LinearLayout {

    private final TextInputLayout mTextInputLayout;
    private final EditText mEditText;
    private Spinner mSpinner;

    /**
     * Default text for a position: the adapter item's toString, or "" for a negative position or a
     * null item; replaceable through setValueFromPosition.
     */
    private Function<Integer, String> valueFromPosition = position -> {
        Object value = (position >= 0) ? mSpinner.getAdapter().getItem(position) : null;
        return (value == null)?"":value.toString();
    };

    public StyledSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
        // so the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.styled_spinner, this, true);

        // Reads the hint from the StyledSpinner styleable, index 0 being its first attribute; the
        // TypedArray is recycled even if reading throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.StyledSpinner, 0, 0);

        String hint;
        try {
            hint = a.getString(0);
        } finally {
            a.recycle();
        }

        // Looked up before the ids are regenerated below, since afterwards the layout ids no
        // longer match these children.
        mTextInputLayout = findViewById(R.id.styled_spinner_layout);
        mEditText = findViewById(R.id.styled_spinner_text);
        mSpinner = findViewById(R.id.styled_spinner_spinner);

        // Generate unique ids to avoid same id reuse
        mTextInputLayout.setId(View.generateViewId());
        mEditText.setId(View.generateViewId());
        mSpinner.setId(View.generateViewId());

        if (hint != null)
            mTextInputLayout.setHint(hint);

        // Both a click and gaining focus open the dropdown; the focus path waits 150 ms before
        // opening.
        mEditText.setOnClickListener(v -> mSpinner.performClick());
        // Keeps the keyboard from appearing, as the value is picked rather than typed.
        mEditText.setShowSoftInputOnFocus(false);
        mEditText.setOnFocusChangeListener((view, hasFocus) -> {

            if (hasFocus)
                view.postDelayed(() -> mSpinner.performClick(), 150);
        });
    }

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

    /**
     * Only the setSelection methods write the text; a choice made in the dropdown reaches only the
     * listener given to setOnItemSelectedListener.
     */
    public void setSelection(int position) {
        mSpinner.setSelection(position);
        setEditTextValue(position);
    }

    public void setSelection(int position, boolean animate){
        mSpinner.setSelection(position, animate);
        setEditTextValue(position);
    }

    private void setEditTextValue(int position) {

        // A negative position or an empty adapter leaves the current text unchanged, so
        // setSelection(-1) clears nothing.
        if(position >= 0 && getCount() > 0)
            mEditText.setText(valueFromPosition.apply(position));
    }

    public void setChildEnabled(boolean enabled){
        mTextInputLayout.setEnabled(enabled);
        mEditText.setEnabled(enabled);
        mSpinner.setEnabled(enabled);
    }

    /**
     * Touches are watched on the EditText, the part the user taps.
     */
    public void setOnTouchListener(OnTouchListener listener) {
        mEditText.setOnTouchListener(listener);
    }

    public void setAdapter(SpinnerAdapter adapter) {
        mSpinner.setAdapter(adapter);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mSpinner.setOnItemSelectedListener(listener);
    }

    /**
     * Keyed tags are stored on the inner spinner, not on this layout, so they must be read back
     * through this class's getTag(key).
     */
    public void setTag(int key, Object tag) {
        mSpinner.setTag(key, tag);
    }

    public Object getTag(int key) {
        return mSpinner.getTag(key);
    }

    public Object getSelectedItem() {
        return mSpinner.getSelectedItem();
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
