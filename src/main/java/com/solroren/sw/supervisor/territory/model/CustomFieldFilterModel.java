/*
 * Turns a list of custom-field filters into an SQL fragment that narrows a query by values stored
 * in tblOutletsCustomField. The caller sets the list with setCustomFields, then getSQL walks it,
 * picks a template by field subtype and fills in the field name and the field's applied values,
 * never the selected ones. Range subtypes (IntCF, NumCF, DateCF) become inclusive between-tests,
 * BoolCF and SpinnerCF become equality or absence tests, and StringCF becomes a substring match.
 */
package com.solroren.sw.supervisor.territory.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.utils.Utils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomFieldFilterModel implements FilterValueModel, Serializable {
    /**
     * Each template expects the outer query to alias a table as o with an OL_Id column; bracketed
     * placeholders are filled by plain String.replace, not by bound parameters.
     */
    private static final String BOOL_FILTER = " o.OL_Id IN (SELECT CustomKey FROM tblOutletsCustomField WHERE FName = '[f_name]' AND FValue = [f_value]) ";
    private static final String DATE_FILTER = " o.OL_Id IN (SELECT CustomKey FROM tblOutletsCustomField WHERE FName = '[f_name]' AND FValue >= [val_from] AND FValue <= [val_to]) ";
    /**
     * FValue is cast to NUMERIC so the bounds compare as numbers; both ends are inclusive, and
     * IntCF and NumCF share this template.
     */
    private static final String NUM_FILTER = " o.OL_Id IN (SELECT CustomKey FROM tblOutletsCustomField WHERE FName = '[f_name]' AND (CAST(FValue AS NUMERIC) >= [val_from] AND (CAST(FValue AS NUMERIC) <= [val_to]))) ";
    /**
     * The LIKE pattern matches values that contain the applied text anywhere, not just at the
     * start.
     */
    private static final String STR_FILTER = " o.OL_Id IN (SELECT CustomKey FROM tblOutletsCustomField WHERE FName = '[f_name]' AND FValue LIKE '%[f_value]%') ";
    private static final String BOOL_SPINNER_FILTER = " o.OL_Id IN (SELECT CustomKey FROM tblOutletsCustomField WHERE FName = '[f_name]' AND FValue = [f_value]) ";
    /**
     * Selects rows of o that have no stored value at all for this field name, used when a spinner
     * is at its unspecified item.
     */
    private static final String BOOL_SPINNER_FILTER_UNSPECIFIED = " o.OL_Id NOT IN (SELECT CustomKey FROM tblOutletsCustomField WHERE FName = '[f_name]' ) ";

    /**
     * Spinner item index that means no value was chosen; a new SpinnerCF starts at this value
     * because its int field defaults to 0.
     */
    private static final int SPINNER_UNSPECIFIED_VALUE = 0;

    private List<CustomField> mData;

    public CustomFieldFilterModel() {
    }

    public void setCustomFields(List<CustomField> data) {
        mData = data;
    }

    public List<CustomField> getData() {
        return mData;
    }

    /**
     * Doubles each single quote so a name like x'y becomes x''y and stays inside its quoted SQL
     * literal; a null value throws NullPointerException.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Returns an empty string for a null or empty list. Otherwise each field adds ' AND ' plus its
     * clause, so the result must follow an existing WHERE condition. For a BoolCF named Vip with
     * applied value YES the output is ' AND  o.OL_Id IN (SELECT CustomKey FROM
     * tblOutletsCustomField WHERE FName = 'Vip' AND FValue = 1) '. Each field is tested against
     * every subtype with separate if statements in a fixed order.
     */
    public String getSQL() {
        if (mData == null || mData.isEmpty())
            return "";

        StringBuilder sb = new StringBuilder();
        for (CustomField field : mData) {
            sb.append(" AND ");
            if (field instanceof BoolCF) {
                BoolCF cf = (BoolCF) field;
                sb.append(BOOL_FILTER
                        .replace("[f_name]", escapeLiteral(cf.getFieldName()))
                        .replace("[f_value]", String.valueOf(cf.getAppliedValue()))
                );
            }

            if (field instanceof IntCF) {
                IntCF cf = (IntCF) field;
                sb.append(NUM_FILTER
                        .replace("[f_name]", escapeLiteral(cf.getFieldName()))
                        .replace("[val_from]", String.valueOf(cf.getAppliedFrom()))
                        .replace("[val_to]", String.valueOf(cf.getAppliedTo()))
                );
            }

            if(field instanceof SpinnerCF){
                SpinnerCF cf = (SpinnerCF) field;
                // Item 0 becomes a NOT IN test for rows with no stored value; any other index is
                // compared directly with FValue, so item 3 yields FValue = 3.
                int appliedValue = cf.getAppliedItem();
                if (appliedValue == SPINNER_UNSPECIFIED_VALUE) {
                    sb.append(BOOL_SPINNER_FILTER_UNSPECIFIED
                            .replace("[f_name]", escapeLiteral(cf.getFieldName())));
                }else{
                    sb.append(BOOL_SPINNER_FILTER
                            .replace("[f_name]", escapeLiteral(cf.getFieldName()))
                            .replace("[f_value]", String.valueOf(appliedValue))
                    );
                }
            }

            if (field instanceof DateCF) {
                DateCF cf = (DateCF) field;
                // One Calendar is reused for both bounds; setTimeInMillis replaces its time before
                // each JulianDay.dateToJulianDayOnly call, so the from value cannot leak into the
                // to value.
                Calendar calendar = Calendar.getInstance();

                String from;
                calendar.setTimeInMillis(cf.getAppliedDateFrom());
                from = String.valueOf(JulianDay.dateToJulianDayOnly(calendar));

                String to;
                calendar.setTimeInMillis(cf.getAppliedDateTo());
                to = String.valueOf(JulianDay.dateToJulianDayOnly(calendar));

                sb.append(DATE_FILTER
                        .replace("[f_name]", escapeLiteral(cf.getFieldName()))
                        .replace("[val_from]", from)
                        .replace("[val_to]", to)
                );
            }

            if (field instanceof NumCF) {
                NumCF cf = (NumCF) field;
                sb.append(NUM_FILTER
                        .replace("[f_name]", escapeLiteral(cf.getFieldName()))
                        .replace("[val_from]", String.valueOf(cf.getAppliedFrom()))
                        .replace("[val_to]", String.valueOf(cf.getAppliedTo()))
                );
            }

            if (field instanceof StringCF) {
                StringCF cf = (StringCF) field;
                // The applied text passes through Utils.fixField before substitution, and what
                // that helper returns goes into the LIKE literal as is.
                String value = Utils.fixField(cf.getAppliedValue());
                sb.append(STR_FILTER
                        .replace("[f_name]", escapeLiteral(cf.getFieldName()))
                        .replace("[f_value]", value)
                );

            }
        }
        return sb.toString();
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<CustomFieldFilterModel> CREATOR = new Parcelable.Creator<CustomFieldFilterModel>() {
        @Override
        public CustomFieldFilterModel createFromParcel(Parcel source) {
            return new CustomFieldFilterModel(source);
        }

        @Override
        public CustomFieldFilterModel[] newArray(int size) {
            return new CustomFieldFilterModel[size];
        }
    };

    public CustomFieldFilterModel(Parcel source) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        return null;
    }

    @Override
    public FilterValueModel parseModel(JSONObject jsonFromCameraFragment) {
        return null;
    }

    @Override
    public String getFilterTextValue() {
        return null;
    }

    @Override
    public Object getPreviousState() {
        return null;
    }
}
