/*
 * Shows a bounded number between minus and plus buttons, either as read-only text or as an
 * editable field, and reports validity and changes to listeners. Every change ends in
 * setCurrentNumber. In read-only mode the buttons call it directly. In editable mode they write
 * text into the EditText, and its watcher parses that text back. setCurrentNumber rounds to two
 * decimals, refreshes the display and button states, and refreshEnability then notifies the
 * data-change listener. A long press starts a RepetitiveUpdater chain that keeps stepping until
 * the touch listener sees the finger lift or refreshEnability finds the limit reached.
 */
package com.solroren.sw.experimental.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.SWE.widget.OnDataChangeListener;

import java.util.Locale;

public class NumberPickerPropertyWidget extends LinearLayout {

    /**
     * Matches an optional minus sign, an integer part of 0 or of one to four digits not starting
     * with zero, then a dot and one or two decimals, such as -12.5; it is handed to
     * PartialRegexInputFilter for the edit field.
     */
    protected static final String FIELD_REGEX = "(^\\-?(0|([1-9](\\d{1,3})?))\\.\\d{1,2})";

    // region settings
    private final static double INCREMENT_INT = 1;
    private final static double INCREMENT_DECIMAL = 0.1;
    private final static double MINIMUM_NUMBER = 0;
    private final static double MAXIMUM_NUMBER = 100;
    private final static boolean FORMAT_DECIMAL = false;
    /**
     * Milliseconds between repeated steps while a button is held, as passed to
     * Handler.postDelayed.
     */
    private final static long REPEAT_DELAY = 50;
    // endregion

    protected TextView mLabelView;
    protected TextView mValueView;
    protected TextView warning;
    protected Button mButtonMinus;
    protected Button mButtonPlus;
    protected EditText mEditText;

    /**
     * Set through setCurrentNumber, so it is rounded but not clamped; an out-of-range value shows
     * the warning instead of being corrected.
     */
    protected Double mCurrentNumber = 0d;
    protected Double mMaxNumber = MAXIMUM_NUMBER;
    protected Double mMinNumber = MINIMUM_NUMBER;
    protected Double mIncrement = INCREMENT_INT;
    protected Boolean mFormatDecimal = FORMAT_DECIMAL;
    protected Handler mRepeatUpdateHandler = new Handler();
    /**
     * Set by a long press and cleared on ACTION_UP or ACTION_CANCEL, or when refreshEnability
     * finds that direction blocked; RepetitiveUpdater keeps posting itself only while one of the
     * two is true.
     */
    protected boolean mAutoIncrement;
    protected boolean mAutoDecrement;
    /**
     * Chooses which view holds the value: the EditText when true, mValueView when false.
     */
    protected boolean mIsEditable = false;

    protected IOnValidChangeCallback mCallback = null;

    /**
     * Holds the flag given to setEnabled; it is kept apart from the View's own enabled state,
     * which isEnabled reads.
     */
    protected boolean mEnabled = true;

    public NumberPickerPropertyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        // Attaches the inflated children to this layout, so the findViewById calls below can find
        // them.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_number_picker_property, this, true);
        mLabelView = (TextView) findViewById(R.id.widget_number_picker_property_label);
        mValueView = (TextView) findViewById(R.id.widget_number_picker_property_value);
        mButtonMinus = (Button) findViewById(R.id.widget_number_picker_property_button_minus);
        mButtonPlus = (Button) findViewById(R.id.widget_number_picker_property_button_plus);
        mEditText = (EditText) findViewById(R.id.widget_number_picker_property_edit_text_value);
        warning = (TextView) findViewById(R.id.widget_number_picker_property_warning_label);

        mEditText.setFilters(new InputFilter[] {new PartialRegexInputFilter(FIELD_REGEX)});

        // Runs before the TextWatcher is added and while mIsEditable is still false, so the
        // initial 0 goes into mValueView.
        refreshView();

        if (attrs != null) {
            // A missing label attribute yields -1, which leaves the label text unchanged.
            Integer labelId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/com.solroren.sw.SWE", "label", -1);
            if (labelId != -1)
                mLabelView.setText(labelId);

            setEnabled(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/com.solroren.sw.SWE", "enabled", true));
        }

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // Empty text, or a lone minus sign typed on the way to a negative number, counts
                // as 0 instead of reaching parseDouble.
                if (TextUtils.isEmpty(temp) || temp.equals("-")) {
                    setCurrentNumber(0d);
                }
                else {
                    // Parsing follows the mode: Double.parseDouble in decimal mode; whole-number
                    // mode drops any fraction, since the buttons write text such as "3.0".
                    setCurrentNumber(mFormatDecimal?Double.parseDouble(temp):(double)(int)Double.parseDouble(temp));
                }
                // Typed values are never clamped, so the range check here is what tells the
                // callback whether the field holds a valid number.
                checkWarning();
            }
        });

        initListiners();

        refreshEnability();
    }

    private void initListiners() {
        mButtonMinus.setOnClickListener(clickListiner);
        mButtonMinus.setOnLongClickListener(longClickListiner);
        mButtonMinus.setOnTouchListener(touchListiner);
        mButtonPlus.setOnClickListener(clickListiner);
        mButtonPlus.setOnLongClickListener(longClickListiner);
        mButtonPlus.setOnTouchListener(touchListiner);
    }

    protected OnDataChangeListener mDataChangeListiner;

    /**
     * Shows the warning only while enabled and out of range, and fills the [min] and [max]
     * placeholders with String.valueOf of the bounds; for example, "Range [min]-[max]" with bounds
     * 0 and 100 becomes "Range 0.0-100.0".
     */
    private void checkWarning() {
        if (mEnabled && (mCurrentNumber < mMinNumber || mCurrentNumber > mMaxNumber)) {
            warning.setVisibility(VISIBLE);
            warning = (TextView) findViewById(R.id.widget_number_picker_property_warning_label);
            String str = warning.getText().toString();
            str = str.replace("[min]", String.valueOf(mMinNumber));
            str = str.replace("[max]", String.valueOf(mMaxNumber));
            warning.setText(str);
            if (mCallback != null)
                mCallback.onValidChange(false);
        }
        else {
            warning.setVisibility(GONE);
            if (mCallback != null)
                mCallback.onValidChange(true);
        }
    }

    /**
     * Decimal mode prints two decimals, so 2.5 becomes "2.50". Whole mode cuts the fraction off
     * with longValue, so 2.7 becomes "2". Locale.ENGLISH keeps a dot as the separator, which
     * matches FIELD_REGEX and parseDouble.
     */
    private void refreshView() {
        if (mIsEditable)
            mEditText.setText(mFormatDecimal ? String.format(Locale.ENGLISH, "%.02f", mCurrentNumber) : String.format(Locale.ENGLISH, "%d", mCurrentNumber.longValue()));
        else
            mValueView.setText(mFormatDecimal ? String.format(Locale.ENGLISH, "%.02f", mCurrentNumber) : String.format(Locale.ENGLISH, "%d", mCurrentNumber.longValue()));
    }

    /**
     * Returns value unchanged unless mCurrentNumber already lies outside the range, in which case
     * it returns the bound that was crossed.
     */
    private Double updateToMinMax(Double value) {
        if (mCurrentNumber < mMinNumber) {
            value = mMinNumber;
        }
        else {
            if (mCurrentNumber > mMaxNumber) {
                value = mMaxNumber;
            }
        }
        return value;
    }

    View.OnClickListener clickListiner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Steps down by mIncrement but stops at mMinNumber; for example, current 0.05 with
            // step 0.1 and minimum 0 gives 0.
            if (v.getId() == R.id.widget_number_picker_property_button_minus) {
                double val;
                if (mCurrentNumber - mIncrement < mMinNumber) {
                    val = mMinNumber;
                }
                else {
                    val = mCurrentNumber - mIncrement;
                }
                // Editable mode writes the text and lets the watcher parse it into
                // setCurrentNumber and checkWarning; String.valueOf gives text such as "3.0".
                if (mIsEditable)
                    mEditText.setText(String.valueOf(roundNumber(updateToMinMax(val))));
                else
                    setCurrentNumber(val);
            }

            // Mirrors the minus branch, stopping at mMaxNumber instead of going past it.
            if (v.getId() == R.id.widget_number_picker_property_button_plus) {
                double val;
                if (mCurrentNumber + mIncrement > mMaxNumber) {
                    val = mMaxNumber;
                }
                else {
                    val = mCurrentNumber + mIncrement;
                }
                if (mIsEditable)
                    mEditText.setText(String.valueOf(roundNumber(updateToMinMax(val))));
                else
                    setCurrentNumber(val);
            }
        }
    };

    View.OnLongClickListener longClickListiner = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.widget_number_picker_property_button_minus) {
                mAutoDecrement = true;
                mRepeatUpdateHandler.post(new RepetitiveUpdater());
            }

            if (v.getId() == R.id.widget_number_picker_property_button_plus) {
                mAutoIncrement = true;
                mRepeatUpdateHandler.post(new RepetitiveUpdater());
            }
            return false;
        }
    };

    /**
     * Ends a repeat only for the button that was repeating, on release or cancel, and sends one
     * data-change notification. Returning false leaves the button's own click and long-click
     * handling in place.
     */
    View.OnTouchListener touchListiner = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.widget_number_picker_property_button_minus
                    && (event.getAction() == MotionEvent.ACTION_UP && mAutoDecrement
                    || event.getAction() == MotionEvent.ACTION_CANCEL && mAutoDecrement)) {
                mAutoDecrement = false;
                onDataChange();
            }

            if (v.getId() == R.id.widget_number_picker_property_button_plus
                    && (event.getAction() == MotionEvent.ACTION_UP && mAutoIncrement
                    || event.getAction() == MotionEvent.ACTION_CANCEL && mAutoIncrement)) {
                mAutoIncrement = false;
                onDataChange();
            }
            return false;
        }
    };

    /**
     * Each run takes one step and posts a fresh instance after REPEAT_DELAY. Increment wins if
     * both flags are set. Once both are false nothing new is posted, so the chain stops.
     */
    protected class RepetitiveUpdater implements Runnable {
        @Override
        public void run() {
            if (mAutoIncrement) {
                increment();
                mRepeatUpdateHandler.postDelayed(new RepetitiveUpdater(), REPEAT_DELAY);
            } else if (mAutoDecrement) {
                decrement();
                mRepeatUpdateHandler.postDelayed(new RepetitiveUpdater(), REPEAT_DELAY);
            }
        }
    }

    public Double getCurrentNumber() {
        return mCurrentNumber;
    }

    /**
     * The display is refreshed only in read-only mode. In editable mode the text is the source,
     * and rewriting it here, inside the watcher, would fire the watcher again.
     */
    public void setCurrentNumber(Double CurrentNumber) {
        this.mCurrentNumber = roundNumber(CurrentNumber);

        if (!mIsEditable)
            refreshView();

        refreshEnability();
    }

    public void refreshEnability() {
        if (isEnabled()) {
            // Whole-number mode compares against the bounds cut to int; for example, a minimum of
            // 2.9 becomes 2, so a current value of 2 disables minus.
            boolean minusEnabled = mCurrentNumber > (mFormatDecimal ? mMinNumber.doubleValue() : mMinNumber.intValue());
            boolean plusEnabled = mCurrentNumber < (mFormatDecimal ? mMaxNumber.doubleValue() : mMaxNumber.intValue());

            mButtonMinus.setEnabled(mEnabled && minusEnabled);
            mButtonPlus.setEnabled(mEnabled && plusEnabled);

            // Stops an active repeat once its direction reaches a bound.
            mAutoDecrement = mAutoDecrement && minusEnabled;
            mAutoIncrement = mAutoIncrement && plusEnabled;

            // Fires on every refresh, including every setCurrentNumber, so listeners see each step
            // of a repeat.
            onDataChange();
        }
    }

    public Double getMaxNumber() {
        return mMaxNumber;
    }

    /**
     * Pulls the current value down to the new maximum. Editable mode needs the explicit
     * refreshView because setCurrentNumber skips it there.
     */
    public void setMaxNumber(Double maxNumber) {
        this.mMaxNumber = maxNumber;
        if (mCurrentNumber > maxNumber) {
            setCurrentNumber(mMaxNumber);
            if (mIsEditable)
                refreshView();
        }
        // An empty or single-point range, where the minimum is not below the maximum, locks the
        // edit field.
        if (mMinNumber >= mMaxNumber)
            mEditText.setEnabled(false);
        else
            mEditText.setEnabled(true && mEnabled);
    }

    public Double getMinNumber() {
        return mMinNumber;
    }

    /**
     * Mirrors setMaxNumber, raising the current value to the new minimum.
     */
    public void setMinNumber(Double minNumber) {
        this.mMinNumber = minNumber;
        if (mCurrentNumber < minNumber) {
            setCurrentNumber(mMinNumber);
            if (mIsEditable)
                refreshView();
        }
        if (mMinNumber >= mMaxNumber)
            mEditText.setEnabled(false);
        else
            mEditText.setEnabled(true && mEnabled);
    }

    public Double getIncrement() {
        return mIncrement;
    }

    /**
     * The value is stored without checks; a step of zero makes the buttons and repeats leave the
     * value unchanged.
     */
    public void setIncrement(Double increment) {
        this.mIncrement = increment;
    }

    public Boolean getFormatDecimal() {
        return mFormatDecimal;
    }

    /**
     * The step becomes 0.1 for decimals and 1 for whole numbers; call setIncrement afterwards to
     * use another step.
     */
    public void setFormatDecimal(Boolean FormatDecimal) {
        this.mFormatDecimal = FormatDecimal;
        // Boolean.TRUE.equals treats null as whole-number mode.
        this.mIncrement = Boolean.TRUE.equals(FormatDecimal) ? INCREMENT_DECIMAL : INCREMENT_INT;
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super.setEnabled is not called, so isEnabled and refreshEnability still read the View's
        // own flag; mEnabled gates the buttons and the warning.
        this.mEnabled = enabled;
        mButtonMinus.setEnabled(mEnabled);
        mButtonPlus.setEnabled(mEnabled);
        mValueView.setEnabled(mEnabled);
        mEditText.setEnabled(mEnabled);
        // The range is checked again because the warning is hidden while disabled.
        checkWarning();
    }

    public boolean isEditable() {
        return mIsEditable;
    }

    /**
     * Swaps the visible view and writes the current value into it. Switching to editable sets the
     * EditText text, which makes the watcher parse it again.
     */
    public void setEditable(boolean isEditable) {
        this.mIsEditable = isEditable;
        if (isEditable) {
            mValueView.setVisibility(GONE);
            mEditText.setVisibility(VISIBLE);
            mEditText.requestFocus();
        }
        else {
            mValueView.setVisibility(VISIBLE);
            mEditText.setVisibility(GONE);
        }
        refreshView();
    }

    public void setLabel(String text) {
        mLabelView.setText(text);
    }

    public void setLabel(int ResId) {
        mLabelView.setText(ResId);
    }
    
    /**
     * The second argument is always null; with no listener the event is only logged.
     */
    protected void onDataChange() {
        if (mDataChangeListiner != null) {
            mDataChangeListiner.onDataChange(this, null);
        } else {
            Log.d("NumberPickerPropertyWidget", "DataChangeListener is null");
        }
    }

    /**
     * Unlike the plus button, a step that would overshoot is refused; for example, current 99.95
     * with step 0.1 and maximum 100 stays at 99.95.
     */
    public void increment() {
        Double val = mCurrentNumber + mIncrement <= mMaxNumber ? mCurrentNumber + mIncrement : mCurrentNumber;
        if (mIsEditable)
            mEditText.setText(String.valueOf(roundNumber(val)));
        else
            setCurrentNumber(val);
    }

    /**
     * Refuses a step that would go below mMinNumber and keeps the current value instead.
     */
    public void decrement() {
        Double val = mCurrentNumber - mIncrement >= mMinNumber ? mCurrentNumber - mIncrement : mCurrentNumber;
        if (mIsEditable)
            mEditText.setText(String.valueOf(roundNumber(val)));
        else
            setCurrentNumber(val);
    }

    public void setOnDataChangeListiner(OnDataChangeListener dChListiner) {
        mDataChangeListiner = dChListiner;
    }

    public void setCallback(IOnValidChangeCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Passes the value through Round.roundPositive(value, 2) and then rounds to hundredths; for
     * example, 3.14159 gives 314.159, which rounds to 314 and becomes 3.14.
     */
    private Double roundNumber(Double value) {
        Double roundVal = Round.roundPositive(value,2);
        return (double) Math.round(roundVal * 100) / 100;
    }

    /**
     * checkWarning calls this with true when the value lies within [min, max] and false otherwise,
     * on each edit or enable change.
     */
    public interface IOnValidChangeCallback {
        void onValidChange(boolean isValid);
    }

}
