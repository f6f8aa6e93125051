/*
 * Shows a labelled date-time value that opens a DateTimeDialog on tap, and exposes label, value,
 * command, error text and enabled state as gueei binding attributes resolved through
 * createViewAttribute. A picked value goes through setNewDateTime, which copies it into mDateTime,
 * re-renders it with mDateTimeFormat, notifies the two-way value binding and then runs the bound
 * command. Subclasses can change the format and the dialog type through the protected setters; the
 * type affects only dialogs created afterwards.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.DateTimeDialog;
import com.solroren.sw.SWE.enums.EDialogType;

import gueei.binding.BindingType;
import gueei.binding.Command;
import gueei.binding.IBindableView;
import gueei.binding.ViewAttribute;

import java.util.Calendar;

public class DateTimeInputWidget extends LinearLayout implements IBindableView<DateTimeInputWidget>, View.OnClickListener {

    private final TextView mLabelTextView;
    private final TextView mValueTextView;
    protected final TextView mErrorText;

    //
    // Default value - long date & time format
    //
    public static final String DATE_TIME_FORMAT = "d MMM yyyy k:mm:ss";
    public static final String SHORT_TIME_FORMAT = "k:mm";
    public static final String TIME_FORMAT = "k:mm:ss";
    public static final String DATE_FORMAT = "d MMM yyyy";
    public static final String DAY_DATE_FORMAT = "EEEE, d MMMM";

    /**
     * Pattern given to Android's DateFormat on every re-render; setDateTimeFormat swaps it, e.g.
     * to TIME_FORMAT to show only hours, minutes and seconds.
     */
    private String mDateTimeFormat = DATE_TIME_FORMAT;

    /**
     * Replaced by the bound Calendar whenever the value attribute is set, so later picks mutate
     * that bound object in place.
     */
    private Calendar mDateTime;

    private DateTimeDialog mDateTimeDialog;

    /**
     * Read only when onClick builds a new dialog.
     */
    private EDialogType mSelectedDialogType = EDialogType.DateTime;

    public DateTimeInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.questionnaire_date_time_input_widget, this, true);

        setOnClickListener(this);

        mLabelTextView = (TextView) findViewById(R.id.questionnaire_base_date_time_input_label);
        mValueTextView = (TextView) findViewById(R.id.questionnaire_base_date_time_input_value);
        mErrorText = (TextView) findViewById(R.id.questionnaire_base_date_time_input_error_text);

        //
        // Set current date & time as default
        //
        mDateTime = Calendar.getInstance();

        updateValueText();

    }

    /**
     * Re-renders at once, so the new pattern shows without waiting for the next pick.
     */
    protected void setDateTimeFormat(String dateTimeFormat) {
        mDateTimeFormat = dateTimeFormat;
        updateValueText();
    }

    /**
     * An open dialog keeps its type; the new one applies from the next click that creates a
     * dialog.
     */
    protected void setDialogType(EDialogType dialogType) {
        mSelectedDialogType = dialogType;
    }

    private void updateValueText() {
        mValueTextView.setText(DateFormat.format(mDateTimeFormat, mDateTime));
    }

    /**
     * Copying the time instead of assigning keeps mDateTime the same object the binding holds, so
     * ValueAttribute.get already returns the new value when notifyChanged runs.
     */
    private void setNewDateTime(Calendar newDateTime) {
        mDateTime.setTime(newDateTime.getTime());
        updateValueText();
        //
        // Notify changes once date & time are selected
        //
        ValueAttribute.notifyChanged();
        // The command is optional and runs only after the value and its text are updated, so it
        // sees the new date.
        if (mCommand != null) {
            mCommand.Invoke(this);
        }
    }

    protected Calendar getDateTime()
    {
        return mDateTime;
    }

    private static final String XML_DATE_TIME_INPUT_WIDGET_LABEL = "label";
    private static final String XML_DATE_TIME_INPUT_WIDGET_VALUE = "value";
    private static final String XML_DATE_TIME_INPUT_WIDGET_COMMAND = "onDateTimeSet";
    private static final String XML_DATE_TIME_INPUT_ERROR_TEXT = "errorText";
    private static final String XML_DATE_TIME_INPUT_ENABLED = "enabled";
    private Command mCommand;

    /**
     * Non-string values are ignored and leave the current label.
     */
    private final ViewAttribute<DateTimeInputWidget, String> LabelAttribute = new ViewAttribute<DateTimeInputWidget, String>(
            String.class, this, XML_DATE_TIME_INPUT_WIDGET_LABEL) {

        @Override
        protected void doSetAttributeValue(Object newValue) {
            if (newValue instanceof String) {
                mLabelTextView.setText((String) newValue);
            }
        }

        @Override
        public String get() {
            return mLabelTextView.getText().toString();
        }
    };

    /**
     * Layout-side updates arrive through doSetAttributeValue, and user picks flow back through
     * notifyChanged in setNewDateTime; null or non-Calendar values are ignored.
     */
    private final ViewAttribute<DateTimeInputWidget, Calendar> ValueAttribute = new ViewAttribute<DateTimeInputWidget, Calendar>(
            Calendar.class, this, XML_DATE_TIME_INPUT_WIDGET_VALUE) {

        @Override
        protected void doSetAttributeValue(Object newValue) {
            if (newValue instanceof Calendar) {
                mDateTime = (Calendar) newValue;
                updateValueText();
            }
        }

        @Override
        public Calendar get() {
            return mDateTime;
        }

        // Answers TwoWay for every type asked about.
        @Override
        protected BindingType AcceptThisTypeAs(Class<?> type) {
            return BindingType.TwoWay;
        }
    };

    /**
     * Write-only: get returns null, and the stored command is used only by setNewDateTime.
     */
    private final ViewAttribute<DateTimeInputWidget, Command> CommandAttribute = new ViewAttribute<DateTimeInputWidget, Command>(
            Command.class, this, XML_DATE_TIME_INPUT_WIDGET_COMMAND) {

        @Override
        protected void doSetAttributeValue(Object newValue) {
            if (newValue instanceof Command)
                mCommand = (Command) newValue;
        }

        @Override
        public Command get() {
            return null;
        }
    };

    private ViewAttribute<DateTimeInputWidget, Boolean> EnabledAttribute = new ViewAttribute<DateTimeInputWidget, Boolean>(
            Boolean.class, this, XML_DATE_TIME_INPUT_ENABLED) {

        @Override
        protected void doSetAttributeValue(Object newValue) {
            if (newValue instanceof Boolean) {
                boolean state = (Boolean) newValue;
                DateTimeInputWidget.this.setEnabled(state);
            }
        }

        @Override
        public Boolean get() {
            return DateTimeInputWidget.this.isEnabled();
        }
    };

    /**
     * A non-empty string is parsed as HTML and shown; an empty string hides the view, and any
     * non-string also hides it but leaves the old text in place.
     */
    private ViewAttribute<DateTimeInputWidget, String> ErrorTextAttribute = new ViewAttribute<DateTimeInputWidget, String>(
            String.class, this, XML_DATE_TIME_INPUT_ERROR_TEXT) {

        @Override
        protected void doSetAttributeValue(Object newValue) {
            int visibility = View.GONE;
            if (newValue instanceof String) {
                mErrorText.setText(Html.fromHtml((String) newValue));

                if (((String) newValue).length() > 0) {
                    visibility = View.VISIBLE;
                }
            }
            mErrorText.setVisibility(visibility);
        }

        @Override
        public String get() {
            return mErrorText.getText().toString();
        }
    };

    /**
     * Unknown attribute ids return null, meaning this view offers no such attribute.
     */
    @Override
    public ViewAttribute<? extends View, ?> createViewAttribute(String attributeId) {

        return (attributeId.equals(XML_DATE_TIME_INPUT_WIDGET_LABEL)) ? LabelAttribute
                : (attributeId.equals(XML_DATE_TIME_INPUT_WIDGET_VALUE)) ? ValueAttribute
                : (attributeId.equals(XML_DATE_TIME_INPUT_WIDGET_COMMAND)) ? CommandAttribute
                : (attributeId.equals(XML_DATE_TIME_INPUT_ERROR_TEXT)) ? ErrorTextAttribute
                : (attributeId.equals(XML_DATE_TIME_INPUT_ENABLED)) ? EnabledAttribute
                : null;
    }

    @Override
    public void onClick(View v) {
        // A new dialog is created on a tap unless the previous one is still showing, so repeated
        // taps do not stack dialogs; each new one starts from the current mDateTime and dialog
        // type.
        if ((mDateTimeDialog == null) || ((mDateTimeDialog != null) && !mDateTimeDialog.isShowing())) {
            mDateTimeDialog = new DateTimeDialog(getContext(), mSelectedDialogType, mDateTime, new DateTimeDialog.IOnDateTimeSetListener() {

                @Override
                public void onDateTimeSet(Calendar newDate) {
                    setNewDateTime(newDate);
                }
            });

            mDateTimeDialog.show();
        }
    }

}
