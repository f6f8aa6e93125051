/*
 * Shows a date as text, opens a DateTimeDialog on click and exposes two binding attributes, the
 * date value ("valueDate", a Calendar) and a command ("onDateTimeSet"). A bound Calendar goes
 * through ValueAttribute into mDate, and setNewDateTime renders it via the inherited
 * setNewValueText. A date picked in the dialog is copied into mDate, pushed back to the binding
 * through ValueAttribute.notifyChanged, rendered, and then the bound Command is invoked. The
 * constructor reads the dialog type from a custom XML attribute, defaulting to Date.
 */
package com.solroren.sw.SWE.widgets.property_widgets;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.solroren.sw.SWE.dialogs.DateTimeDialog;
import com.solroren.sw.SWE.enums.EDialogType;

import gueei.binding.Command;
import gueei.binding.ViewAttribute;

import java.util.Calendar;

@Deprecated
public class DatePropertyWidget extends BasePropertyWidget {

    private static final String DATE_FORMAT = "d MMM yyyy";

    private static final String XML_TYPE = "dialog_datetime_type";
    private static final String XML_DATE_WIDGET_VALUE = "valueDate";
    private static final String XML_DATE_WIDGET_COMMAND = "onDateTimeSet";

    private Boolean mIsDateWidgetNulluble = false;
    private Calendar mDate;
    private DateTimeDialog mDateDialog;

    private Command mCommand;

    private EDialogType mWidgetType;

    public DatePropertyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When the attribute is absent the type is Date; otherwise its integer value is mapped by
        // EDialogType.getEntryById, with the Date id as the fallback integer.
        mWidgetType = attrs.getAttributeValue("http://schemas.android.com/apk/res/com.solroren.sw.SWE", XML_TYPE) == null
                ? EDialogType.Date : EDialogType.getEntryById(attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/com.solroren.sw.SWE", XML_TYPE, EDialogType.Date.getId()));
    }

    private void setNewDateTime() {
        // A null mDate renders as empty text.
        String newValue = "";
        if (mDate != null)
            newValue = (String) DateFormat.format(DATE_FORMAT, mDate);
        setNewValueText(newValue);
    }

    private void invokeCommand() {
        if (mCommand != null) {
            mCommand.Invoke(this);
        }
    }

    @Override
    public void onClick(View v) {
        // This guard stops a second dialog from stacking while one is visible; a dismissed dialog
        // is replaced by a new one built from the current mDate.
        if (mDateDialog == null || !mDateDialog.isShowing()) {
            mDateDialog = new DateTimeDialog(getContext(),
                    mWidgetType, mDate,
                    new DateTimeDialog.IOnDateTimeSetListener() {

                        @Override
                        public void onDateTimeSet(Calendar calendar) {
                            // This creates mDate lazily so that a first selection works when no
                            // value was ever bound.
                            if (mDate == null)
                                mDate = Calendar.getInstance();
                            // This copies the time into the existing instance, which may be the
                            // Calendar the binding supplied, so that object is mutated in place.
                            mDate.setTime(calendar.getTime());
                            // This publishes mDate to the bound property before the text refresh
                            // and the command run.
                            ValueAttribute.notifyChanged();
                            setNewDateTime();
                            invokeCommand();
                        }
                    });
            mDateDialog.show();
        }

    }

    private final ViewAttribute<DatePropertyWidget, Command> CommandAttribute = new ViewAttribute<DatePropertyWidget, Command>(
            Command.class, this, XML_DATE_WIDGET_COMMAND) {

        @Override
        protected void doSetAttributeValue(Object newValue) {
            // Values that are not Commands are ignored, so the previous command stays in place.
            if (newValue instanceof Command) {
                mCommand = (Command) newValue;
            }
        }

        @Override
        public Command get() {
            return null;
        }

    };

    private final ViewAttribute<DatePropertyWidget, Calendar> ValueAttribute = new ViewAttribute<DatePropertyWidget, Calendar>(
            Calendar.class, this, XML_DATE_WIDGET_VALUE) {

        @Override
        protected void doSetAttributeValue(Object newValue) {
            if (newValue instanceof Calendar) {
                // Only a value that differs by Calendar.equals replaces mDate and fires the
                // command; an equal value only redraws the text, and a null fails instanceof and
                // changes nothing.
                if (!((Calendar) newValue).equals(mDate)) {
                    mDate = (Calendar) newValue;
                    setNewDateTime();
                    invokeCommand();
                } else
                    setNewDateTime();
            }

        }

        @Override
        public Calendar get() {
            return mDate;
        }

    };

    @Override
    public ViewAttribute<? extends View, ?> createViewAttribute(
            String attributeId) {
        // Ids other than the two handled here are delegated to the base widget.
        return attributeId.equals(XML_DATE_WIDGET_COMMAND) ? CommandAttribute
                : attributeId.equals(XML_DATE_WIDGET_VALUE) ? ValueAttribute
                        : super.createViewAttribute(attributeId);
    }

}
