/*
 * Builds the input widget for one custom field of an outlet, chosen by the field's type, and saves
 * the widget's state back through the data model. The constructor calls constructInputType to fill
 * the widget from the model, then attaches a change listener. On each change the listener calls
 * getDataModel, which copies the widget's current value into the same model instance, and then
 * passes that model to DbOutletCustFields with the outlet id. Both switches must handle the same
 * types, because every cast assumes the widget class that constructInputType made for that type.
 */
package com.solroren.sw.SWE.custom_fields;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.enums.EDialogType;
import com.solroren.sw.SWE.widget.BaseWidget;
import com.solroren.sw.SWE.widget.CheckboxInputWidget;
import com.solroren.sw.SWE.widget.DateTimeButtonWidget;
import com.solroren.sw.SWE.widget.NumericInputWidget;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.SWE.widget.StringInputWidget;
import com.solroren.sw.corelib.db.utils.JulianDay;

import java.util.Date;

public class CustomFieldsItemModel {

    private Context context;
    private View widget;
    private CustomFieldsDataModel dataModel;
    /**
     * Passed to setMaxInputLen for STRING fields only.
     */
    private static final int MAX_STRING_INPUT_LEN = 255;
    /**
     * Both limits are handed unchanged to setInputTypeDecimal, and only for NUMERIC fields.
     */
    public static final int MAX_DECIMAL_LEN = 21;
    public static final int PRECISION = 9;

    /**
     * The outlet id is final so the anonymous listener can capture it; it is not kept in a field.
     */
    public CustomFieldsItemModel(Context context, CustomFieldsDataModel dataModel, final long outletlId) {
        this.context = context;
        this.dataModel = dataModel;
        // The widget must exist before the listener is attached. A type with no case in
        // constructInputType leaves it null, and the cast call below then throws a
        // NullPointerException.
        this.widget = constructInputType(this.context, this.dataModel);
        ((BaseWidget) widget).setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onDataChange(Object issuer, Object info) {
                // getDataModel runs first so the model holds the widget's latest value, which
                // means every change triggers a database write.
                DbOutletCustFields.updateOutletCustomField(outletlId, getDataModel());
            }
        });
    }

    public View getWidget() {
        return this.widget;
    }

    /**
     * Mutates and returns the same model instance, so callers and the listener share one object
     * whose value reflects the widget at call time.
     */
    public CustomFieldsDataModel getDataModel() {

        switch (dataModel.getType()) {
            case DATE_INP_TYPE: {
                // The picked date is stored as the text of its Julian day number, so after this
                // call the value is a String, not the Date that constructInputType casts.
                String date = String.valueOf(JulianDay.dateToJulianDay(((DateTimeButtonWidget) widget)
                        .getDateTime()));

                dataModel.setValue(date);
                break;
            }
            // INTEGER and NUMERIC read back the same way; they differ only in the input type set
            // when the widget is built.
            case INTEGER_INP_TYPE:
                dataModel.setValue(((NumericInputWidget) widget).getValue());
                break;
            case NUMERIC_INP_TYPE:
                dataModel.setValue(((NumericInputWidget) widget).getValue());
                break;
            case ENUM_INP_TYPE:
                // A position of -1 means nothing is selected, and the model's previous value is
                // kept. Otherwise the position indexes the items source and the chosen entry's id
                // is stored, not its caption.
                if(((CustomFieldsSpinner) widget).getSelectedItemPosition() != -1)
                    dataModel.setValue(((CustomFieldsDataModel.SpinnerContent) dataModel.getSpinnerItemsSource()
                            .get(((CustomFieldsSpinner) widget).getSelectedItemPosition())).getId());
                break;
            case STRING_INP_TYPE:
                dataModel.setValue(((StringInputWidget) widget).getValue());
                break;
            case BOOL_INP_TYPE:
                // Stored as the text "1" or "0", which constructInputType also accepts besides a
                // Boolean.
                if(((CheckboxInputWidget) widget).isChecked())
                    dataModel.setValue("1");
                else
                    dataModel.setValue("0");
                break;
        }

        return dataModel;
    }


    /**
     * Builds the widget for the field type and fills it from data. The casts assume the value is a
     * Date or a String for those types; a bool value may be a Boolean or the text "1"/"0". For the
     * numeric types, a null value leaves the widget empty.
     */
    private static View constructInputType(Context context, CustomFieldsDataModel data) {

        // Stays null for any type without a case below.
        View widget = null;
        switch (data.getType()) {
            case DATE_INP_TYPE: {
                widget = new DateTimeButtonWidget(context, (Date) data.getValue(), data.getLabel(),
                        EDialogType.Date);
                ((DateTimeButtonWidget) widget).setAlternativeBackground();
                ((DateTimeButtonWidget) widget).setLabel(data.getLabel());
                break;
            }

            case INTEGER_INP_TYPE:
                widget = new NumericInputWidget(context, "");
                ((NumericInputWidget) widget).setAlternativeBackground();
                ((NumericInputWidget) widget).setValue(data.getValue() == null ? "" : data.getValue().toString());
                ((NumericInputWidget) widget).setLabel(data.getLabel());
                ((NumericInputWidget) widget).setInputTypeInteger();
                break;

            case NUMERIC_INP_TYPE:
                widget = new NumericInputWidget(context, "");
                ((NumericInputWidget) widget).setAlternativeBackground();
                ((NumericInputWidget) widget).setValue(data.getValue() == null ? "" : data.getValue().toString());
                ((NumericInputWidget) widget).setLabel(data.getLabel());
                ((NumericInputWidget) widget).setInputTypeDecimal(MAX_DECIMAL_LEN, PRECISION);
                break;

            case ENUM_INP_TYPE:
                // The cast below assumes the root view of this layout is a CustomFieldsSpinner.
                widget = LayoutInflater.from(context).inflate(R.layout.custom_fields_spinner_input, null);
                ((CustomFieldsSpinner) widget).setItemSource(data.getSpinnerItemsSource());
                ((CustomFieldsSpinner) widget).setSelectedItemPosition(data.getSpinnerSelectedPosition());
                ((CustomFieldsSpinner) widget).setLabel(data.getLabel());
                ((CustomFieldsSpinner) widget).setValue(data.getSpinnerValueCaption());
                break;

            case STRING_INP_TYPE:
                // The same String is passed to the constructor and again to setValue; a non-String
                // value fails the cast with ClassCastException.
                widget = new StringInputWidget(context, (String) data.getValue());
                ((StringInputWidget) widget).setAlternativeAppearance();
                ((StringInputWidget) widget).setValue((String) data.getValue());
                ((StringInputWidget) widget).setLabel(data.getLabel());
                ((StringInputWidget) widget).setMaxInputLen(MAX_STRING_INPUT_LEN);
                break;

            case BOOL_INP_TYPE:
                widget = new CheckboxInputWidget(context);
                ((CheckboxInputWidget) widget).setAlternativeBackground();
                ((CheckboxInputWidget) widget).setChecked(Boolean.TRUE.equals(data.getValue()) || "1".equals(data.getValue()));
                ((CheckboxInputWidget) widget).setLabel(data.getLabel());
                break;
        }

        return widget;
    }
}
