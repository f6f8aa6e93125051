/*
 * A labelled numeric field with two display modes. In the primary mode the user types straight
 * into an EditText. After setAlternativeAppearance, a click opens a NumericInputDialog, and its OK
 * button copies the dialog text into both the display TextView and the input. Input filters (a
 * PartialRegexInputFilter plus MaxIntegerCheck or DecimalInputCheck) vet each edit by rebuilding
 * the text the edit would produce. Every text change in the primary input reaches onDataChange
 * through the shared watcher, and focus changes normalise the text through BigDecimal.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.widgets.BaseWidget;
import com.solroren.sw.corelib.ui.dialog.BaseDialog;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

import java.math.BigDecimal;

public class NumericInputWidget extends BaseWidget {
    /**
     * Sentinel for a missing label resource; only labelId is compared against it.
     */
    private static final int DEF_VALUE = -1;
    /**
     * Matches an optional minus, an integer part without leading zeros (a lone 0 allowed), a dot
     * and at least one fraction digit, e.g. "-12.5" or "0.75"; setInputTypeDecimal hands it to
     * PartialRegexInputFilter.
     */
    public static String DECIMAL_FORMAT_REGEX = "(-?(0|([1-9](\\d{1,})?))\\.\\d{1,})";
    /**
     * Either a text starting with 0, or an optional + or - followed by a non-zero digit and any
     * further digits, e.g. "-42"; both branches are anchored only at the start.
     */
    public static String INTEGER_FORMAT_REGEX = "(^0)|(^(\\+|-)?[1-9]\\d*)";

    private TextView mLabel;
    private TextView mValue;
    private EditText mValueInput;
    /**
     * Null until the first click in alternative appearance; updateWidget dereferences it, so
     * updateWidget must not run before a dialog exists.
     */
    private NumericInputDialog mDialog;

    /**
     * Counts onMeasure passes made while the input has focus. It is reset only when it reaches the
     * limit, so counts carry over between separate focus periods.
     */
    private int shownCounter = 0;
    private static int NUMBER_OF_KEYBOARD_HIDE_INVOKE = 3; // number of measures while the input is focused after which the focus is cleared

    /**
     * Indicates the mode of the widget. Primary by default
     */
    private boolean isPrimaryAppearance = true;

    public NumericInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();

        // The label resource and the input type are read by position from the Widget styleable
        // array. The values are copied into locals before the array is recycled.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.Widget);

        int labelId = arr.getResourceId(10, -1);
        int inputType = arr.getInt(8, -1);

        arr.recycle();

        if (labelId != DEF_VALUE) {
            mLabel.setText(context.getResources().getString(labelId));
        }

        // Only the exact combination number|signed switches to integer mode and its filters; any
        // other value keeps the decimal type set in initViews, with no decimal filters.
        if (inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED)) {
            setInputTypeInteger();
        }
    }

    /**
     * Without attributes the input keeps the decimal signed type and gets no filters until a
     * setter is called; a null label leaves the layout's own text.
     */
    public NumericInputWidget(Context context, String label) {
        super(context);

        initViews();

        if (label != null) {
            mLabel.setText(label);
        }
    }

    @Override
    public void clearFocus() {
        mValueInput.clearFocus();
    }

    /**
     * Note: Disables not only value input but also widget itself
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Focusability is switched off as well, so a disabled input cannot take focus by touch or
        // key navigation.
        mValueInput.setEnabled(enabled);
        mValueInput.setFocusable(enabled);
        mValueInput.setFocusableInTouchMode(enabled);

        super.setEnabled(enabled);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each layout pass while focused counts once; passes 1 and 2 leave focus in place, and
        // pass 3 clears it and restarts the count.
        if (mValueInput.isFocused()) {
            shownCounter++;
            if (shownCounter == NUMBER_OF_KEYBOARD_HIDE_INVOKE) {
                mValueInput.clearFocus();
                shownCounter = 0;
            }
        }
    }

    @Override
    protected void initViews() {
        LayoutInflater
                .from(getContext())
                .inflate(R.layout.widget_numeric_input, this, true);

        // A default background is supplied only when none was set already.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.spiner_widget_white);
        }

        // Primary-mode click: focuses the input and forces the soft keyboard; isShown is false
        // once setAlternativeAppearance hides the input, and that method also replaces this
        // listener.
        setOnClickListener(v -> {
            if (mValueInput.isShown()) {
                mValueInput.requestFocusFromTouch();
                InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(mValueInput, InputMethodManager.SHOW_FORCED);
            }
        });

        mLabel = (TextView) findViewById(R.id.widget_numeric_input_label);
        mValue = (TextView) findViewById(R.id.widget_numeric_input_value);
        mValueInput = (EditText) findViewById(R.id.widget_numeric_input_value_input);

        // Decimal signed is the starting type; setInputTypeInteger and setInputTypeDecimal later
        // replace it together with the filters.
        mValueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        mValueInput.addTextChangedListener(watcher);
        // validateText runs both when focus is gained and when it is lost. It may call setText,
        // which moves the cursor, so the selection is put at the end only afterwards.
        mValueInput.setOnFocusChangeListener((v, hasFocus) -> {
            validateText();
            if (hasFocus) {
                mValueInput.setSelection(mValueInput.length());
            }
        });
    }

    @Override
    protected void updateWidget() {
        // Run by the dialog's OK button. Setting mValueInput also fires the watcher and so
        // onDataChange.
        mValue.setText(mDialog.getValue());
        mValueInput.setText(mDialog.getValue());
    }

    /**
     * Changes only padding and background, and keeps the editable input and the primary click
     * behaviour.
     */
    public void setAlternativeBackground() {
        setPadding(0, 0, 0, 0);
        setBackgroundResource(R.drawable.list_widget_selector_white);
    }

    public void setAlternativeAppearance() {
        setPadding(0, 0, 0, 0);
        setBackgroundResource(R.drawable.list_widget_selector_white);
        mValue.setVisibility(View.VISIBLE);
        mValueInput.setVisibility(View.GONE);

        // Replaces the primary click listener. Each click builds a new dialog filled with the
        // displayed value, so an edit that isn't confirmed with OK is discarded.
        setOnClickListener(v -> {
            mDialog = new NumericInputDialog(getContext(), mLabel.getText().toString(), mValue.getText().toString());
            mDialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mDialog.show();
        });

        // From here on getValue reads mValue, the text last confirmed in the dialog or given to
        // setValue.
        isPrimaryAppearance = false;
    }

    /**
     * Sets custom filter for current widget
     *
     * @param filter filter to be set
     */
    public void setInputFilter(InputFilter[] filter) {
        // Replaces the whole array, including filters from setInputTypeInteger or
        // setInputTypeDecimal; whichever of these runs last decides the filters.
        mValueInput.setFilters(filter);
    }

    public void setLabel(String label) {
        mLabel.setText(label);
    }

    public String getValue() {
        // Primary mode returns the live input text; alternative mode returns the display text.
        if (isPrimaryAppearance) {
            return mValueInput.getText().toString();
        } else {
            return mValue.getText().toString();
        }
    }

    public void setValue(CharSequence value) {
        mValueInput.setText(value);
        // Copied from the input rather than from the argument, so both views show the same text.
        mValue.setText(mValueInput.getText());
    }

    public EditText getValueInput() {
        return mValueInput;
    }

    public void setInputTypeInteger() {
        mValueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // Both filters must accept an edit for it to apply; MaxIntegerCheck keeps the value within
        // int range.
        mValueInput.setFilters(new InputFilter[]{
                new PartialRegexInputFilter(INTEGER_FORMAT_REGEX),
                new MaxIntegerCheck()});
    }

    public void setInputTypeDecimal(int length, int afterDot) {
        // length caps the BigDecimal precision (significant digits) and afterDot the fraction
        // digits; DecimalInputCheck enforces both.
        mValueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        mValueInput.setFilters(new InputFilter[]{
                new PartialRegexInputFilter(DECIMAL_FORMAT_REGEX),
                new DecimalInputCheck(length, afterDot)
        });
    }

    /**
     * Its own mValueInput shadows the outer field, so the outer input is reached as
     * NumericInputWidget.this.mValueInput.
     */
    private class NumericInputDialog extends BaseDialog {
        private TextView mHeader;
        private EditText mValueInput;
        private Button mOkButton;
        private Button mCancelButton;

        public NumericInputDialog(Context context, String label, String value) {
            super(context);

            setContentView(LayoutInflater.from(getContext())
                    .inflate(R.layout.dialog_string_input_widget, null, false).getRootView());
            // Must run before the header and the input are used, because it assigns those fields.
            initViews();
            mHeader.setText(label);

            // Copies the outer filters so the dialog enforces the same integer or decimal rules;
            // its input type stays decimal signed from initViews either way.
            mValueInput.setFilters(NumericInputWidget.this.mValueInput.getFilters());
            mValueInput.setText(value);

            setOnShowFocudedView(mValueInput);
        }

        @Override
        protected void onStart() {
            super.onStart();
        }

        public String getValue() {
            return mValueInput.getText().toString();
        }

        private void initViews() {
            mHeader = (TextView) findViewById(R.id.dialog_string_input_widget_label);
            mValueInput = (EditText) findViewById(R.id.dialog_string_input_widget_value_input);

            mValueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

            mOkButton = (Button) findViewById(R.id.dialog_string_input_widget_ok);
            // OK pushes the text into the outer widget before dismissing. With the cancel button
            // gone, any other way of closing discards the edit.
            mOkButton.setOnClickListener(v -> {
                NumericInputWidget.this.updateWidget();
                dismiss();
            });

            mCancelButton = (Button) findViewById(R.id.dialog_string_input_widget_cancel);
            mCancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Set by the field initialiser, which runs after super() and before the constructor body calls
     * initViews to register it.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            onDataChange();
        }
    };

    /**
     * Rejects any edit whose resulting text won't parse as an int. For example, "214748364"
     * followed by "8" exceeds Integer.MAX_VALUE and is dropped; a lone sign is let through so a
     * signed number can be started.
     */
    public static class MaxIntegerCheck implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The text as it would be after the edit: the kept prefix, the inserted slice and the
            // kept suffix.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()).toString();

            try {
                Integer.valueOf(result);
            } catch (NumberFormatException e) {
                // Returning "" replaces the inserted text with nothing. A deletion already has an
                // empty source, so clearing the field completely still applies.
                if (!result.equals("-") && !result.equals("+")) {
                    return "";
                }
            }
            // null keeps the edit unchanged.
            return null;
        }
    }

    public static class DecimalInputCheck implements InputFilter {
        private int length;
        private int afterDot;
        private int beforeDot;

        public DecimalInputCheck(int length, int afterDot) {
            super();
            this.length = length;
            this.afterDot = afterDot;
            // For example, length 5 and afterDot 2 give beforeDot 3.
            this.beforeDot = length - afterDot;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()).toString();
            try {
                // An empty result, as after deleting everything, is accepted.
                if (!result.equals("")) {
                    BigDecimal value = new BigDecimal(result);
                    // With length 5 and afterDot 2, "123.45" (precision 5, scale 2) passes.
                    // "12.345" fails on scale 3. "1234.5" has precision 5 but 5 - 1 = 4 integer
                    // digits, over beforeDot 3.
                    int precision = value.precision();
                    int scale = value.scale();
                    if (precision > length) {
                        return "";
                    } else if (scale > afterDot) {
                        return "";
                    } else if (precision - scale > beforeDot) {
                        return "";
                    }
                }
                return null;
            } catch (Exception e) {
                // Any parse failure rejects the edit unless the whole text is a single sign.
                if (!result.equals("-") && !result.equals("+")) {
                    return "";
                } //case in which "-" is the only sign in the buffer
            }
            return null;
        }
    }

    /**
     * Normalises the text through BigDecimal, e.g. "007" becomes "7". Non-empty unparsable text
     * such as a lone "-" becomes "0", while an empty field stays empty. Each setText here also
     * reaches onDataChange through the watcher.
     */
    private boolean validateText() {
        try {
            BigDecimal value = new BigDecimal(mValueInput.getText().toString());
            mValueInput.setText(value.toPlainString());
            return true;
        } catch (NumberFormatException nfe) {
            if (mValueInput.getText().toString().length() != 0) {
                mValueInput.setText(BigDecimal.ZERO.toPlainString());
            }
            return false;
        }
    }
}
