/*
 * A compound view that shows a labelled number with minus and plus buttons, in either a read-only
 * text view or an editable field chosen by setEditable. The value lives in mCurrentNumber. In
 * read-only mode, button steps call setCurrentNumber directly. In editable mode they write text
 * into mEditText, and its TextWatcher parses that text back into setCurrentNumber. A long press
 * starts a Handler loop of RepetitiveUpdater runs that the touch listener or a reached limit
 * stops. setCurrentNumber notifies the OnDataChangeListener through refreshEnability, and
 * checkWarning reports min/max validity to IOnValidChangeCallback.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.corelib.compat.widgets.OnDataChangeListener;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;
import com.solroren.sw.logback.Log;

import java.util.Locale;

public class NumberPickerPropertyWidget extends LinearLayout {
    /**
     * This pattern allows an optional minus sign, an integer part of 0 or one to four digits with
     * no leading zero, a dot, and one or two decimals. PartialRegexInputFilter uses it to restrict
     * what can be typed.
     */
    final protected static String FIELD_REGEX = "(^\\-?(0|([1-9](\\d{1,3})?))\\.\\d{1,2})";
    private static final boolean FORMAT_DECIMAL = false;
    private static final double INCREMENT_DECIMAL = 0.1;
    private static final double INCREMENT_INT = 1.0;
    private static final double MAXIMUM_NUMBER = 100.0;
    private static final double MINIMUM_NUMBER = 0.0;
    /**
     * This is the delay in milliseconds between repeated steps, passed to postDelayed.
     */
    private static final long REPEAT_DELAY = 50;

    /**
     * Long-click sets these flags, and touch up or cancel clears them. refreshEnability also
     * clears them once a limit is reached. RepetitiveUpdater keeps rescheduling only while one of
     * them is true.
     */
    protected boolean mAutoDecrement;
    protected boolean mAutoIncrement;
    protected Button mButtonMinus;
    protected Button mButtonPlus;
    protected OnDataChangeListener mDataChangeListiner;
    protected EditText mEditText;
    protected Double mCurrentNumber = 0.0;
    protected Double mMaxNumber = MAXIMUM_NUMBER;
    protected Double mMinNumber = MINIMUM_NUMBER;
    protected Double mIncrement = INCREMENT_INT;
    protected Boolean mFormatDecimal = false;
    protected TextView mLabelView;
    /**
     * With no Looper argument, this Handler uses the looper of the thread that constructs the
     * widget, so repeated steps run on that thread.
     */
    protected Handler mRepeatUpdateHandler = new Handler();
    protected TextView mValueView;
    /**
     * This flag selects which view holds the value: mEditText when true, mValueView when false.
     */
    protected boolean mIsEditable = false;
    protected IOnValidChangeCallback mCallback;
    protected boolean mEnabled = true;
    protected TextView warning;

    public NumberPickerPropertyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_number_picker_property, this, true);
        this.mLabelView = (TextView) findViewById(R.id.widget_number_picker_property_label);
        this.mValueView = (TextView) findViewById(R.id.widget_number_picker_property_value);
        this.mButtonMinus = (Button) findViewById(R.id.widget_number_picker_property_button_minus);
        this.mButtonPlus = (Button) findViewById(R.id.widget_number_picker_property_button_plus);
        this.mEditText = findViewById(R.id.widget_number_picker_property_edit_text_value);
        this.warning = (TextView) findViewById(R.id.widget_number_picker_property_warning_label);
        this.mEditText.setFilters(new InputFilter[]{new PartialRegexInputFilter(FIELD_REGEX)});
        // mIsEditable is still false here, so the initial 0 is written to mValueView, for example
        // "0" in integer mode.
        refreshView();
        if (attrs != null) {
            // The label resource id is read from the res-auto namespace, and -1 means the
            // attribute is absent.
            Integer attributeResourceValue = Integer.valueOf(
                    attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "label", -1));
            if (attributeResourceValue.intValue() != -1) {
                this.mLabelView.setText(attributeResourceValue.intValue());
            }
            setEnabled(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "enabled", true));
        }
        this.mEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                String string = editable.toString();
                // An empty field or a lone minus sign counts as 0, so half-typed input never
                // reaches Double.parseDouble.
                if (TextUtils.isEmpty(string) || string.equals("-")) {
                    NumberPickerPropertyWidget.this.setCurrentNumber(Double.valueOf(0.0d));
                } else {
                    NumberPickerPropertyWidget numberPickerPropertyWidget = NumberPickerPropertyWidget.this;
                    // buttons write values like "6.0" even in integer mode, so parse as double and truncate
                    numberPickerPropertyWidget.setCurrentNumber(numberPickerPropertyWidget.mFormatDecimal.booleanValue() ? Double.valueOf(Double.parseDouble(string)) : Double.valueOf((double) (int) Double.parseDouble(string)));
                }
                // Typed values are stored without clamping, so typing 150 with a max of 100 keeps
                // 150 and shows the warning.
                NumberPickerPropertyWidget.this.checkWarning();
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        initListiners();
        refreshEnability();
    }

    private void initListiners() {
        this.mButtonMinus.setOnClickListener(this.clickListiner);
        this.mButtonMinus.setOnLongClickListener(this.longClickListiner);
        this.mButtonMinus.setOnTouchListener(this.touchListiner);
        this.mButtonPlus.setOnClickListener(this.clickListiner);
        this.mButtonPlus.setOnLongClickListener(this.longClickListiner);
        this.mButtonPlus.setOnTouchListener(this.touchListiner);
    }

    /**
     * The value is valid when the widget is disabled or when it lies in the inclusive range min to
     * max.
     */
    private void checkWarning() {
        if (!this.mEnabled || (this.mCurrentNumber >= this.mMinNumber && this.mCurrentNumber <= this.mMaxNumber)) {
            this.warning.setVisibility(View.GONE);
            IOnValidChangeCallback iOnValidChangeCallback = this.mCallback;
            if (iOnValidChangeCallback != null) {
                iOnValidChangeCallback.onValidChange(true);
                return;
            }
            return;
        }
        this.warning.setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.widget_number_picker_property_warning_label);
        this.warning = textView;
        // The [min] and [max] placeholders are filled with String.valueOf of the Doubles, for
        // example "0.0" and "100.0".
        this.warning.setText(textView.getText().toString().replace("[min]", String.valueOf(this.mMinNumber)).replace("[max]", String.valueOf(this.mMaxNumber)));
        if (this.mCallback != null) {
            this.mCallback.onValidChange(false);
        }
    }

    /**
     * Locale.ENGLISH keeps a dot as the decimal separator, so the TextWatcher's Double.parseDouble
     * can read the text back. Decimal mode shows two places, so 2.5 becomes "2.50". Integer mode
     * truncates through longValue, so 2.9 becomes "2".
     */
    private void refreshView() {
        if (this.mIsEditable) {
            this.mEditText.setText(this.mFormatDecimal ? String.format(Locale.ENGLISH, "%.02f", this.mCurrentNumber) : String.format(Locale.ENGLISH, "%d", Long.valueOf(this.mCurrentNumber.longValue())));
            return;
        }
        this.mValueView.setText(this.mFormatDecimal ? String.format(Locale.ENGLISH, "%.02f", this.mCurrentNumber) : String.format(Locale.ENGLISH, "%d", Long.valueOf(this.mCurrentNumber.longValue())));
    }

    /**
     * The bounds are tested against mCurrentNumber, not the argument. The method returns min or
     * max when the current value is out of range, and otherwise returns the argument unchanged.
     */
    private Double updateToMinMax(Double d) {
        if (this.mCurrentNumber.doubleValue() < this.mMinNumber.doubleValue()) {
            return this.mMinNumber;
        }
        if (this.mCurrentNumber.doubleValue() > this.mMaxNumber.doubleValue()) {
            return this.mMaxNumber;
        }
        return d;
    }

    public Double getCurrentNumber() {
        return this.mCurrentNumber;
    }

    /**
     * The value is rounded to two decimals but not clamped. Range problems are reported by
     * checkWarning instead.
     */
    public void setCurrentNumber(Double d) {
        this.mCurrentNumber = roundNumber(d);
        // In editable mode the field is not rewritten, because setText here would run again from
        // inside afterTextChanged and would overwrite what the user is typing.
        if (!this.mIsEditable) {
            refreshView();
        }
        refreshEnability();
    }

    /**
     * This method runs on every setCurrentNumber, so each value change reaches the data-change
     * listener. In integer mode the limits are truncated before comparing: with a min of 0.5 and a
     * current value of 0, 0 is not greater than 0, so minus is disabled. Clearing the auto flags
     * here stops a long-press repeat at the limit.
     */
    public void refreshEnability() {
        if (isEnabled()) {
            boolean canIncrement = true;
            boolean canDecrement = this.mCurrentNumber > (this.mFormatDecimal.booleanValue() ? this.mMinNumber.doubleValue() : (double) this.mMinNumber.intValue());
            if (this.mCurrentNumber >= (this.mFormatDecimal.booleanValue() ? this.mMaxNumber.doubleValue() : (double) this.mMaxNumber.intValue())) {
                canIncrement = false;
            }
            this.mButtonMinus.setEnabled(this.mEnabled && canDecrement);
            this.mButtonPlus.setEnabled(this.mEnabled && canIncrement);
            this.mAutoDecrement = this.mAutoDecrement && canDecrement;
            this.mAutoIncrement = this.mAutoIncrement && canIncrement;
            onDataChange();
        }
    }

    public Double getMaxNumber() {
        return this.mMaxNumber;
    }

    /**
     * If the current value is above the new max, it is pulled down to the max. In editable mode
     * setCurrentNumber skips refreshView, so refreshView is called explicitly to update the field.
     * The field is disabled when min is greater than or equal to max, because no range is left to
     * type in.
     */
    public void setMaxNumber(Double d) {
        this.mMaxNumber = d;
        if (this.mCurrentNumber.doubleValue() > this.mMaxNumber.doubleValue()) {
            setCurrentNumber(this.mMaxNumber);
            if (this.mIsEditable) {
                refreshView();
            }
        }
        if (this.mMinNumber.doubleValue() >= this.mMaxNumber.doubleValue()) {
            this.mEditText.setEnabled(false);
        } else {
            this.mEditText.setEnabled(this.mEnabled);
        }
    }

    public Double getMinNumber() {
        return this.mMinNumber;
    }

    /**
     * This mirrors setMaxNumber: a current value below the new min is raised to it, and the field
     * is disabled when min is greater than or equal to max.
     */
    public void setMinNumber(Double d) {
        this.mMinNumber = d;
        if (this.mCurrentNumber.doubleValue() < this.mMinNumber.doubleValue()) {
            setCurrentNumber(this.mMinNumber);
            if (this.mIsEditable) {
                refreshView();
            }
        }
        if (this.mMinNumber.doubleValue() >= this.mMaxNumber.doubleValue()) {
            this.mEditText.setEnabled(false);
        } else {
            this.mEditText.setEnabled(this.mEnabled);
        }
    }

    public Double getIncrement() {
        return this.mIncrement;
    }

    /**
     * This sets the step used by the buttons, increment and decrement.
     */
    public void setIncrement(Double d) {
        this.mIncrement = d;
    }

    public Boolean getFormatDecimal() {
        return this.mFormatDecimal;
    }

    public void setFormatDecimal(Boolean bool) {
        this.mFormatDecimal = bool;
        // This resets the step to suit the format, so call setIncrement after this, not before.
        this.mIncrement = Boolean.TRUE.equals(bool) ? INCREMENT_DECIMAL : INCREMENT_INT;
    }

    /**
     * This reports the View's own enabled state, not mEnabled, and refreshEnability checks that
     * state.
     */
    public boolean isEnabled() {
        return super.isEnabled();
    }

    /**
     * The flag is kept in mEnabled and applied to the child views. checkWarning then runs, and a
     * disabled widget always counts as valid.
     */
    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
        this.mButtonMinus.setEnabled(enabled);
        this.mButtonPlus.setEnabled(this.mEnabled);
        this.mValueView.setEnabled(this.mEnabled);
        this.mEditText.setEnabled(this.mEnabled);
        checkWarning();
    }

    public boolean isEditable() {
        return this.mIsEditable;
    }

    /**
     * refreshView writes the value into whichever view is now visible. In editable mode that
     * setText also fires the TextWatcher.
     */
    public void setEditable(boolean editable) {
        this.mIsEditable = editable;
        if (this.mIsEditable) {
            this.mValueView.setVisibility(View.GONE);
            this.mEditText.setVisibility(View.VISIBLE);
            this.mEditText.requestFocus();
        } else {
            this.mValueView.setVisibility(View.VISIBLE);
            this.mEditText.setVisibility(View.GONE);
        }
        refreshView();
    }

    public void setLabel(String str) {
        this.mLabelView.setText(str);
    }

    public void setLabel(int i) {
        this.mLabelView.setText(i);
    }

    /**
     * A long press sets the matching auto flag and starts the repeat loop. Returning false leaves
     * the long press unconsumed, so a click is also delivered when the finger lifts.
     */
    View.OnLongClickListener longClickListiner = new View.OnLongClickListener() {
        public boolean onLongClick(View view) {
            if (view.getId() == R.id.widget_number_picker_property_button_minus) {
                NumberPickerPropertyWidget.this.mAutoDecrement = true;
                NumberPickerPropertyWidget.this.mRepeatUpdateHandler.post(new RepetitiveUpdater());
            }
            if (view.getId() != R.id.widget_number_picker_property_button_plus) {
                return false;
            }
            NumberPickerPropertyWidget.this.mAutoIncrement = true;
            NumberPickerPropertyWidget.this.mRepeatUpdateHandler.post(new RepetitiveUpdater());
            return false;
        }
    };

    protected class RepetitiveUpdater implements Runnable {
        protected RepetitiveUpdater() {
        }

        public void run() {
            // Increment wins if both flags are set. Each run reschedules itself every REPEAT_DELAY
            // ms while its flag stays true.
            if (NumberPickerPropertyWidget.this.mAutoIncrement) {
                // In editable mode increment goes through the field and the TextWatcher to
                // setCurrentNumber. There refreshEnability clears mAutoIncrement at the max, which
                // ends this loop.
                NumberPickerPropertyWidget.this.increment();
                NumberPickerPropertyWidget.this.mRepeatUpdateHandler.postDelayed(new RepetitiveUpdater(), REPEAT_DELAY);
            } else if (NumberPickerPropertyWidget.this.mAutoDecrement) {
                NumberPickerPropertyWidget.this.decrement();
                NumberPickerPropertyWidget.this.mRepeatUpdateHandler.postDelayed(new RepetitiveUpdater(), REPEAT_DELAY);
            }
        }
    }

    /**
     * A click steps by mIncrement and clamps to the limit. With a current value of 0.3, a step of
     * 1 and a min of 0, minus gives 0.0. In editable mode the value is written as text, for
     * example 5.0 minus 1.0 gives "4.0", and the TextWatcher parses it back.
     */
    View.OnClickListener clickListiner = new View.OnClickListener() {
        public void onClick(View view) {
            if (view.getId() == R.id.widget_number_picker_property_button_minus) {
                Double newNumber = Double.valueOf(NumberPickerPropertyWidget.this.mCurrentNumber.doubleValue() - NumberPickerPropertyWidget.this.mIncrement.doubleValue());
                if (NumberPickerPropertyWidget.this.mCurrentNumber.doubleValue() - NumberPickerPropertyWidget.this.mIncrement.doubleValue() < NumberPickerPropertyWidget.this.mMinNumber.doubleValue()) {
                    newNumber = NumberPickerPropertyWidget.this.mMinNumber;
                }
                if (NumberPickerPropertyWidget.this.mIsEditable) {
                    NumberPickerPropertyWidget.this.mEditText.setText(String.valueOf(NumberPickerPropertyWidget.this.roundNumber(NumberPickerPropertyWidget.this.updateToMinMax(newNumber))));
                } else {
                    NumberPickerPropertyWidget.this.setCurrentNumber(newNumber);
                }
            }
            if (view.getId() == R.id.widget_number_picker_property_button_plus) {
                Double newNumber = Double.valueOf(NumberPickerPropertyWidget.this.mCurrentNumber.doubleValue() + NumberPickerPropertyWidget.this.mIncrement.doubleValue());
                if (NumberPickerPropertyWidget.this.mCurrentNumber.doubleValue() + NumberPickerPropertyWidget.this.mIncrement.doubleValue() > NumberPickerPropertyWidget.this.mMaxNumber.doubleValue()) {
                    newNumber = NumberPickerPropertyWidget.this.mMaxNumber;
                }
                if (NumberPickerPropertyWidget.this.mIsEditable) {
                    NumberPickerPropertyWidget.this.mEditText.setText(String.valueOf(NumberPickerPropertyWidget.this.roundNumber(NumberPickerPropertyWidget.this.updateToMinMax(newNumber))));
                } else {
                    NumberPickerPropertyWidget.this.setCurrentNumber(newNumber);
                }
            }
        }
    };

    /**
     * Returning false lets the buttons still handle the event, so click and long-click detection
     * keep working.
     */
    View.OnTouchListener touchListiner = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // ACTION_UP or ACTION_CANCEL ends a long-press repeat, and the listener is then
            // notified once more.
            if (view.getId() == R.id.widget_number_picker_property_button_minus && ((motionEvent.getAction() == MotionEvent.ACTION_UP && NumberPickerPropertyWidget.this.mAutoDecrement) || (motionEvent.getAction() == MotionEvent.ACTION_CANCEL && NumberPickerPropertyWidget.this.mAutoDecrement))) {
                NumberPickerPropertyWidget.this.mAutoDecrement = false;
                NumberPickerPropertyWidget.this.onDataChange();
            }
            if (view.getId() == R.id.widget_number_picker_property_button_plus) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && NumberPickerPropertyWidget.this.mAutoIncrement) {
                    NumberPickerPropertyWidget.this.mAutoIncrement = false;
                    NumberPickerPropertyWidget.this.onDataChange();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL && NumberPickerPropertyWidget.this.mAutoIncrement) {
                    NumberPickerPropertyWidget.this.mAutoIncrement = false;
                    NumberPickerPropertyWidget.this.onDataChange();
                }
            }
            return false;
        }
    };

    /**
     * The listener receives this widget and null. Without a listener the change is only logged.
     */
    protected void onDataChange() {
        OnDataChangeListener onDataChangeListener = this.mDataChangeListiner;
        if (onDataChangeListener != null) {
            onDataChangeListener.onDataChange(this, null);
        } else {
            Log.d(NumberPickerPropertyWidget.class.getSimpleName(), "DataChangeListener is null");
        }
    }

    /**
     * Unlike a click, a step that would pass the max leaves the value unchanged. A value of 99.5
     * with a step of 1 and a max of 100 stays at 99.5 and does not jump to 100.
     */
    public void increment() {
        Double value;
        if (this.mCurrentNumber.doubleValue() + this.mIncrement.doubleValue() <= this.mMaxNumber.doubleValue()) {
            value = Double.valueOf(this.mCurrentNumber.doubleValue() + this.mIncrement.doubleValue());
        } else {
            value = this.mCurrentNumber;
        }
        if (this.mIsEditable) {
            this.mEditText.setText(String.valueOf(roundNumber(value)));
        } else {
            setCurrentNumber(value);
        }
    }

    /**
     * A step that would go below the min leaves the value unchanged rather than snapping to the
     * min.
     */
    public void decrement() {
        Double value;
        if (this.mCurrentNumber.doubleValue() - this.mIncrement.doubleValue() >= this.mMinNumber.doubleValue()) {
            value = Double.valueOf(this.mCurrentNumber.doubleValue() - this.mIncrement.doubleValue());
        } else {
            value = this.mCurrentNumber;
        }
        if (this.mIsEditable) {
            this.mEditText.setText(String.valueOf(roundNumber(value)));
        } else {
            setCurrentNumber(value);
        }
    }

    public void setOnDataChangeListiner(OnDataChangeListener onDataChangeListener) {
        this.mDataChangeListiner = onDataChangeListener;
    }

    public void setCallback(IOnValidChangeCallback iOnValidChangeCallback) {
        this.mCallback = iOnValidChangeCallback;
    }

    public interface IOnValidChangeCallback {
        void onValidChange(boolean isValid);
    }

    /**
     * The result of Round.roundPositive is scaled by 100, rounded to a whole number and scaled
     * back. A value of 1.239 at that stage becomes 124 / 100 = 1.24.
     */
    private Double roundNumber(Double d) {
        return Double.valueOf(((double) Math.round(Round.roundPositive(d, 2) * 100.0d)) / 100.0d);
    }
}
