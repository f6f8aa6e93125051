package com.solroren.sw.SWE.widget;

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
import com.solroren.sw.SWE.dialogs.BaseDialog;

/**
 * <p>
 * Widget used to edit string values. It contains value and dialog to edit this value.
 * <p>
 * On click on widget {@link BaseDialog} to edit value displays
 */
public class StringInputWidget extends BaseWidget {

    /**
     * Sentinel meaning no label resource was given.
     */
    private static final int LABEL_DEF_VALUE = -1;
    private TextView mLabel;
    private TextView mValue;
    private EditText mValueInput;

    /**
     * Defines if isPrimaryAppearance(TextView displaying widget value, dialog to edit this value)
     * isPrimaryAppearance or alternative view and logic.
     */
    private boolean isPrimaryAppearance = true;

    /**
     * Length of string, entered in the input field. Limits max number of characters, allowed to
     * enter
     */
    private int maxInputLen;

    /**
     * Number of measure passes with the focused input after which the focus is cleared
     * so the keyboard hides
     */
    private static int NUMBER_OF_KEYBOARD_HIDE_INVOKE = 3;
    /**
     * Counts measure passes while the input is focused. Focus is cleared on the third pass and the
     * count restarts. Passes made without focus are not counted, so a partial count carries over.
     */
    private int shownCounter = 0;

    public StringInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Widget);
        int labelRes = typedArray.getResourceId(R.styleable.Widget_label, LABEL_DEF_VALUE);
        // Without the attribute, the label keeps the template's text.
        if (labelRes != LABEL_DEF_VALUE) {
            mLabel.setText(context.getResources().getString(labelRes));
        }
        typedArray.recycle();
    }

    public StringInputWidget(Context context, String labelValue) {
        super(context);
        initViews();
        if (labelValue != null) {
            mLabel.setText(labelValue);
        }
    }

    /**
     * Removes focus from {@link EditText} of this widget
     */
    @Override
    public void clearFocus() {
        mValueInput.clearFocus();
    }

    /**
     * Called when keyboard appears on screen call measure method, and widget needs to be redrawn.
     * In this method we remove focus from {@link EditText}, so keyboard hides.
     *
     * @param widthMeasureSpec  width
     * @param heightMeasureSpec height
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mValueInput.isFocused()) {
            shownCounter++;
            if (shownCounter == NUMBER_OF_KEYBOARD_HIDE_INVOKE) {
                mValueInput.clearFocus();
                shownCounter = 0;
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Focusability is switched along with enabled, so a disabled input cannot take focus or
        // bring up the keyboard.
        mValueInput.setEnabled(enabled);
        mValueInput.setFocusable(enabled);
        mValueInput.setFocusableInTouchMode(enabled);
        super.setEnabled(enabled);
    }

    @Override
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_string_input, this, true);
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.spiner_widget_white);
        }
        setOnClickListener(onClickListener);

        mLabel = (TextView) findViewById(R.id.widget_string_input_label);
        mValue = (TextView) findViewById(R.id.widget_string_input_value);
        mValueInput = (EditText) findViewById(R.id.widget_string_input_value_input);
        mValueInput.addTextChangedListener(watcher);
    }

    /**
     * Every click builds a new dialog seeded with the current label and displayed text. Because it
     * is not cancelable, only OK or Cancel closes it.
     */
    View.OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseDialog mDialog = new StringInputDialog(
                    getContext(),
                    mLabel.getText().toString(),
                    mValue.getText().toString());
            mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mDialog.setCancelable(false);
            mDialog.show();
        }
    };

    /**
     * Used to perform alternative view and handling logic of widget, without dialog.
     * For this an EditText is displayed instead of the TextView and is edited directly.
     */
    public void setAlternativeAppearance() {
        setPadding(0, 0, 0, 0);
        setBackgroundResource(R.drawable.list_widget_selector_white);
        mValue.setVisibility(GONE);
        mValueInput.setVisibility(VISIBLE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focuses the inline input and forces the keyboard open, since there is no dialog
                // in this mode.
                mValueInput.requestFocusFromTouch();
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mValueInput, InputMethodManager.SHOW_FORCED);
            }
        });
        // Decides which view getValue and setValue use from now on.
        isPrimaryAppearance = false;
    }

    public void setLabel(String labelValue) {
        mLabel.setText(labelValue);
    }

    public String getValue() {
        if (isPrimaryAppearance) {
            return mValue.getText().toString();
        }
        return mValueInput.getText().toString();
    }

    public void setValue(CharSequence s) {
        if (isPrimaryAppearance) {
            mValue.setText(s);
        } else {
            mValueInput.setText(s);
        }
    }

    /**
     * Sets max length of string, entered in {@code EditText}
     * Has effect only for alternative appearance(without dialog)
     *
     * @param maxLen length of entered string
     */
    public void setMaxInputLen(int maxLen) {
        // In primary mode the length is only stored, and each dialog applies it when created. Call
        // this after setAlternativeAppearance so that the inline input gets the filter.
        maxInputLen = maxLen;
        if (!isPrimaryAppearance) {
            mValueInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputLen)});
        }
    }

    @Override
    protected void updateWidget() {
        // Copies the inline input to the displayed text. The dialog's OK button writes the inline
        // input first, so the display follows.
        mValue.setText(mValueInput.getText());
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires for every change, including setText from code and from the dialog's OK button.
            onDataChange();
        }
    };

    /**
     * Dialog, opened on input value click
     */
    private class StringInputDialog extends BaseDialog {

        private TextView mHeader;
        private EditText mValueInput;
        private Button mOkButton;
        private Button mCancelButton;

        public StringInputDialog(Context context, String labelValue, String value) {
            super(context);

            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_string_input_widget, null, false);
            setContentView(view.getRootView());

            initViews();
            mHeader.setText(labelValue);
            mValueInput.setText(value);
            // Uses the stored length. If setMaxInputLen was never called, maxInputLen is 0 and no
            // filter is set.
            if (maxInputLen > 0) {
                mValueInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputLen)});
            }
        }

        @Override
        protected void onStart() {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            super.onStart();
        }

        private void initViews() {
            mHeader = (TextView) findViewById(R.id.dialog_string_input_widget_label);
            mValueInput = (EditText) findViewById(R.id.dialog_string_input_widget_value_input);
            mOkButton = (Button) findViewById(R.id.dialog_string_input_widget_ok);
            mOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // take over the text edited in the dialog
                    StringInputWidget.this.mValueInput.setText(mValueInput.getText());
                    // Must follow the setText above, so the display shows the accepted text.
                    StringInputWidget.this.updateWidget();
                    dismiss();
                }
            });
            mCancelButton = (Button) findViewById(R.id.dialog_string_input_widget_cancel);
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

}
