/*
 * A labelled value row that switches to an editable field when tapped and back to a read-only
 * display when editing ends. Edit mode hides the label and display text, shows the input and
 * forces the soft keyboard. Done or Enter, a back press, or loss of focus copy the typed text into
 * the display view and notify the change listener. Integer and decimal modes install a regex
 * filter followed by a range check that rejects edits whose resulting text is out of bounds.
 */
package com.solroren.sw.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;
import com.solroren.sw.SWE.widgets.EditTextWithBackListener;

import java.math.BigDecimal;

public class InputWidget extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener,
        TextView.OnEditorActionListener
{
    /**
     * Whole value is a lone "0" or an optional sign followed by digits without a leading zero:
     * "-12" and "+7" match, "012" does not.
     */
    public static String INTEGER_FORMAT_REGEX = "(^0)|(^(\\+|-)?[1-9]\\d*)";
    /**
     * Needs digits on both sides of the dot, with no leading zero before a multi-digit integer
     * part: "12.25" and "-0.5" match, "01.5" does not.
     */
    public static String DECIMAL_FORMAT_REGEX = "(-?(0|([1-9](\\d{1,})?))\\.\\d{1,})";

    public interface IOnValueChangeListener
    {
        void onValueChanged(View widgetView, String value);
    }

    /**
     * Rejects any edit whose result does not parse as an int. For example, typing "8" after
     * "214748364" gives "2147483648", which is above Integer.MAX_VALUE.
     */
    private static class MaxIntegerCheck implements InputFilter
    {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {

            // Rebuilds the text as it would look after the edit: the part of dest before dstart,
            // then the inserted source range, then the part of dest after dend.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length()).toString();

            CharSequence message = null;
            try
            {
                // check that value is integer parsable
                Integer.valueOf(result);

            } catch (NumberFormatException e)
            {
                // A lone sign is let through so the user can begin a signed number; null keeps the
                // edit and "" discards the inserted text.
                if (result.equals("-") || result.equals("+"))
                {
                    message = null;

                } else
                {
                    message = "";
                }
            }

            return message;
        }

    }

    /**
     * Limits total significant digits and digits after the dot. With length 5 and afterDot 2 (3
     * before): "123.45" passes, "1234.5" fails on before and "12.345" fails on after.
     */
    private static class DecimalInputCheck implements InputFilter
    {

        private int mAfterDot;
        private int mBeforeDot;
        private int mLength;

        public DecimalInputCheck(int length, int afterDot)
        {
            mLength = length;
            mAfterDot = afterDot;
            mBeforeDot = mLength - mAfterDot;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {

            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length()).toString();

            CharSequence message = null;
            BigDecimal value;
            try
            {
                // An empty result is accepted, so the field can be cleared.
                if (!TextUtils.isEmpty(result))
                {
                    value = new BigDecimal(result);
                    // BigDecimal precision counts significant digits and scale counts fraction
                    // digits: "0.05" has precision 1 and scale 2, so before is -1 and passes.
                    int length = value.precision();
                    int after = value.scale();
                    int before = length - after;

                    if (length > mLength || after > mAfterDot || before > mBeforeDot)
                    {
                        message = "";
                    }
                }
            } catch (Exception e)
            {
                if (result.equals("-") || result.equals("+"))
                {
                    message = null;

                } else
                {
                    message = "";
                }
            }
            return message;
        }

    }

    private IOnValueChangeListener mValueChangeListener;
    private TextView mValueView;
    private TextView mLabelView;
    private EditTextWithBackListener mValueInput;
    private InputMethodManager mInputMethodManager;

    public InputWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // initViews must run first because the steps below use the views it looks up.
        initViews();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Widget);

        // indexes: 2 - label, 22 - max input length, 23 - single line
        final int labelResourceId = a.getResourceId(2, -1);
        final int maxInputLength = a.getInteger(22, -1);

        boolean singleLine = a.getBoolean(23, false);
        setSingleLine(singleLine);

        a.recycle();

        if (labelResourceId != -1)
            mLabelView.setText(context.getResources().getString(labelResourceId));

        mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (maxInputLength != -1)
        {
            // setFilters replaces the whole filter array, so a later setInputTypeInteger or
            // setInputTypeDecimal drops this length limit.
            mValueInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxInputLength) });
        }
    }

    public InputWidget(Context context, String value, String label)
    {
        super(context);

        initViews();
        if (value != null)
            mValueView.setText(value);
        // The input always receives the value, even when null, while the display view keeps its
        // layout text in that case.
        mValueInput.setText(value);
        if (label != null)
            mLabelView.setText(label);
        mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void clearFocus()
    {
        // Clearing focus also leaves edit mode and shows the display view again.
        mValueInput.clearFocus();
        backToDisplayInfo();
    }

    public void setFocus()
    {
        // Runs only when not already editing, so repeated taps do not re-request focus or the
        // keyboard.
        if (mValueInput.getVisibility() == View.GONE)
        {
            mLabelView.setVisibility(View.GONE);
            mValueView.setVisibility(View.GONE);
            mValueInput.setVisibility(View.VISIBLE);
            mValueInput.requestFocusFromTouch();
            mInputMethodManager.showSoftInput(mValueInput, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Leaves edit mode before the enabled state changes, so a disabled widget is not left
        // showing the input.
        clearFocus();
        mValueInput.setEnabled(enabled);
        mValueInput.setFocusable(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public void onClick(View v)
    {
        setFocus();
    }

    private void initViews()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_input, this, true);

        if (getBackground() == null)
            setBackgroundResource(R.drawable.spiner_widget_white);

        // Both the row and the input route clicks to setFocus and focus changes to onFocusChange.
        setOnClickListener(InputWidget.this);
        setOnFocusChangeListener(InputWidget.this);

        mLabelView = (TextView) findViewById(R.id.widget_input_label);
        mValueView = (TextView) findViewById(R.id.widget_input_value);
        mValueInput = (EditTextWithBackListener) findViewById(R.id.widget_input_value_input);

        mValueInput.setOnClickListener(InputWidget.this);
        mValueInput.setOnFocusChangeListener(InputWidget.this);
        mValueInput.setOnEditorActionListener(InputWidget.this);

        // The back key ends editing through the same path as clearFocus.
        mValueInput.setOnBackPressListener(new EditTextWithBackListener.IOnBackPressed()
        {
            @Override
            public void onBackPressed(EditTextWithBackListener widget)
            {
                InputWidget.this.clearFocus();
            }
        });
    }

    public void setSingleLine(boolean oneLine)
    {
        // Only single-line mode offers the Done action, which onEditorAction treats as the end of
        // editing.
        mValueInput.setImeOptions(oneLine ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NONE);
        mValueInput.setSingleLine(oneLine);
    }

    public void setViewSingleLine(boolean oneLine)
    {
        mValueView.setSingleLine(oneLine);
        mValueView.setEllipsize(oneLine ? TextUtils.TruncateAt.END : null);
    }

    public void setInputType(int type)
    {
        mValueInput.setInputType(type);
    }

    public void setInputFilter(InputFilter[] filter)
    {
        mValueInput.setFilters(filter);
    }

    public void setLabel(String labelText)
    {
        mLabelView.setText(labelText);
    }

    public String getValue()
    {
        return mValueInput.getText().toString();
    }

    public void setValue(CharSequence text)
    {
        mValueView.setText(text);
        mValueInput.setText(text);
        // Programmatic values also notify the listener.
        onDataChange();
    }

    public void setInputTypeInteger()
    {
        mValueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // The regex filter runs before the range check; both replace any filters set earlier.
        mValueInput.setFilters(new InputFilter[] { new PartialRegexInputFilter(INTEGER_FORMAT_REGEX),
                new MaxIntegerCheck() });
    }

    public void setInputTypeDecimal(int length, int afterDot)
    {
        mValueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mValueInput.setFilters(new InputFilter[] { new PartialRegexInputFilter(DECIMAL_FORMAT_REGEX),
                new DecimalInputCheck(length, afterDot) });

    }

    public void setOnValueChangeListener(IOnValueChangeListener onValueChangeListener)
    {
        mValueChangeListener = onValueChangeListener;
    }

    private void onDataChange()
    {
        if (mValueChangeListener != null)
            mValueChangeListener.onValueChanged(InputWidget.this, mValueInput.getText().toString());
    }

    private void backToDisplayInfo()
    {
        mValueInput.setVisibility(View.GONE);
        mInputMethodManager.hideSoftInputFromWindow(mValueInput.getWindowToken(), 0);
        mLabelView.setVisibility(View.VISIBLE);
        mValueView.setVisibility(View.VISIBLE);
        // The display view shows whatever text the input holds at the moment editing ends.
        mValueView.setText(mValueInput.getText());

    }

    private void fixBadFocusChanged()
    {
        // hide input
        mValueInput.clearComposingText();
        backToDisplayInfo();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean handled = false;
        // && binds tighter than ||, so this is (event present and Enter) or a Done action.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE)
        {
            mValueView.setText(mValueInput.getText());
            onDataChange();
            mInputMethodManager.hideSoftInputFromWindow(mValueInput.getWindowToken(), 0);
            clearFocus();
            handled = true;
        }

        return handled;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            // Gaining focus puts the cursor at the end of the current text.
            mValueInput.setSelection(mValueInput.length());
        } else
        {
            // Losing focus ends editing and reports the final text to the listener.
            fixBadFocusChanged();
            onDataChange();
            mInputMethodManager.hideSoftInputFromWindow(mValueInput.getWindowToken(), 0);
        }

    }

    @Override
    public boolean hasFocus()
    {
        // Reports edit mode, meaning the input is not GONE, rather than actual view focus.
        return mValueInput.getVisibility() != View.GONE;
    }
}
