/*
 * Edits a single string in one of two modes that share one EditText. In the primary mode a
 * read-only TextView shows the value, and a click opens a modal dialog. The dialog's OK button
 * writes its text into the widget's EditText, whose TextWatcher calls onDataChange, and then
 * updateWidget copies that text into the TextView. Calling setAlternativeAppearance switches to
 * inline editing of the EditText, after which getValue, setValue and setMaxInputLen act on it
 * instead; nothing switches back.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.widgets.BaseWidget;
import com.solroren.sw.corelib.ui.dialog.BaseDialog;

/**
 * Widget for editing a String value, either through a dialog or inline.
 */
public class StringInputWidget extends BaseWidget {
    /**
     * Number of measure passes with the inline input focused after which onMeasure clears its
     * focus.
     */
    private static int NUMBER_OF_KEYBOARD_HIDE_INVOKE = 3;
    /**
     * Returned by getResourceId when the label attribute is absent, in which case no label text is
     * set.
     */
    private static final int LABEL_DEF_VALUE = -1;

    private TextView mLabel;
    private TextView mValue;

    private EditText mValueInput;

    /**
     * Selects which view getValue and setValue use; only setAlternativeAppearance clears it.
     */
    private boolean isPrimaryAppearance = true;

    /**
     * Counts focused measure passes and is reset only on reaching the threshold, so the count
     * carries over between focus periods.
     */
    private int shownCounter = 0;
    /**
     * Zero means no limit for the dialog, which applies a length filter only when this is above
     * zero.
     */
    private int maxInputLen;

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The dialog is seeded from the label and the displayed TextView value, not from the
            // inline input.
            StringInputDialog dialog = new StringInputDialog(getContext(),
                    mLabel.getText().toString(), mValue.getText().toString());
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            // Back presses and outside touches do not close it; only the OK and Cancel buttons
            // dismiss it.
            dialog.setCancelable(false);
            dialog.show();

        }
    };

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
     * Holds the window for editing String value
     *
     */
    private class StringInputDialog extends BaseDialog {
        private TextView mHeader;
        private EditText mValueInput;
        private Button mOkButton;
        private Button mCancelButton;

        public StringInputDialog(Context context, String label, String value) {
            super(context);
            setContentView(LayoutInflater.from(getContext()).
                    inflate(R.layout.dialog_string_input_widget, null, false).getRootView());
            initViews();
            mHeader.setText(label);
            mValueInput.setText(value);
            // maxInputLen is read once here, so a later setMaxInputLen does not reach a dialog
            // that is already open.
            if (maxInputLen > 0)
                mValueInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputLen)});

        }

        @Override
        protected void onStart() {
            InputMethodManager imm =
                    (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles the soft keyboard with SHOW_FORCED as the dialog starts, before the base
            // onStart runs.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            super.onStart();
        }

        private void initViews() {
            mHeader = (TextView) findViewById(R.id.dialog_string_input_widget_label);
            mValueInput = (EditText) findViewById(R.id.dialog_string_input_widget_value_input);

            mOkButton = (Button) findViewById(R.id.dialog_string_input_widget_ok);
            // The unqualified mValueInput is the dialog's own field, and the outer one is reached
            // through StringInputWidget.this. Setting the outer text fires the widget's
            // TextWatcher, and updateWidget then mirrors that text into the displayed value.
            // Cancel drops the edit.
            mOkButton.setOnClickListener(v -> {
                StringInputWidget.this.mValueInput.setText(mValueInput.getText());
                StringInputWidget.this.updateWidget();
                dismiss();
            });

            mCancelButton = (Button) findViewById(R.id.dialog_string_input_widget_cancel);
            mCancelButton.setOnClickListener(v -> dismiss());
        }
    }

    public StringInputWidget(Context context, String label) {
        super(context);
        initViews();
        if (label != null) {
            mLabel.setText(label);
        }
    }

    public StringInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Widget);

        // Index 10 of the Widget styleable is read as a string resource id for the label.
        int label = a.getResourceId(10, LABEL_DEF_VALUE);
        if (label != LABEL_DEF_VALUE) {
            mLabel.setText(context.getResources().getString(label));
        }
        // The TypedArray must be recycled once the label has been read.
        a.recycle();
    }

    @Override
    public void clearFocus() {
        // Only the inline input loses focus; the base clearFocus is not called.
        mValueInput.clearFocus();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        // Example: with the input focused, passes one and two only raise the counter, and the
        // third clears focus and sets the counter back to zero.
        if (mValueInput.isFocused()) {
            shownCounter++;
            if (shownCounter == NUMBER_OF_KEYBOARD_HIDE_INVOKE)
            {
                mValueInput.clearFocus();
                shownCounter =0;
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling also removes focusability, so a disabled input cannot take focus by touch.
        mValueInput.setEnabled(enabled);
        mValueInput.setFocusable(enabled);
        mValueInput.setFocusableInTouchMode(enabled);
        super.setEnabled(enabled);
    }

    @Override
    protected void initViews() {
        // Attaching to this widget puts the layout's views inside it, which lets the findViewById
        // calls below resolve them.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_string_input, this, true);

        // The default background is used only when none was given by attributes.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.spiner_widget_white);
        }

        // Click handler for the primary mode; setAlternativeAppearance replaces it.
        setOnClickListener(onClickListener);

        mLabel = (TextView) findViewById(R.id.widget_string_input_label);
        mValue = (TextView) findViewById(R.id.widget_string_input_value);

        mValueInput = (EditText) findViewById(R.id.widget_string_input_value_input);
        mValueInput.addTextChangedListener(watcher);
    }

    public void setAlternativeAppearance() {
        setPadding(0, 0, 0, 0);
        setBackgroundResource(R.drawable.list_widget_selector_white);

        // The displayed TextView is hidden and the EditText shown, and clicks now focus it and
        // force the soft keyboard instead of opening the dialog.
        mValue.setVisibility(View.GONE);
        mValueInput.setVisibility(View.VISIBLE);

        setOnClickListener(v -> {
            mValueInput.requestFocusFromTouch();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mValueInput, InputMethodManager.SHOW_FORCED);
        });

        isPrimaryAppearance = false;
    }

    public void setLabel(String label) {
        mLabel.setText(label);
    }

    public String getValue() {
        if (isPrimaryAppearance) {
            return mValue.getText().toString();
        } else {
            return mValueInput.getText().toString();
        }
    }

    public void setValue(CharSequence value) {
        // In primary mode only the TextView changes, so the TextWatcher and onDataChange are not
        // triggered.
        if (isPrimaryAppearance) {
            mValue.setText(value);
        } else {
            mValueInput.setText(value);
        }
    }

    // The inline input gets the length filter only in the alternative appearance
    public void setMaxInputLen(int maxInputLen){
        this.maxInputLen = maxInputLen;
        if (!isPrimaryAppearance)
            mValueInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(this.maxInputLen)});
    }

    @Override
    protected void updateWidget() {
        // Copies the input text into the displayed value; the dialog's OK handler calls it after
        // filling the input.
        mValue.setText(mValueInput.getText());
    }
}
