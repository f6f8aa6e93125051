/*
 * Wraps one Calendar and a display label. Converts to JSON and to a Parcel as epoch milliseconds,
 * and rebuilds a Calendar in the device default time zone when read back.
 */
package com.solroren.sw.core.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.core.toolbar.filter.FilterValueModel;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarValueModel implements FilterValueModel {

    private static final String JSON_KEY_FILTER_VALUE = "filterValue";
    private static final String JSON_KEY_FILTER_LABEL = "filterLabel";
    Calendar mFilterValue;
    String mFilterLabel;

    public static final Parcelable.Creator<CalendarValueModel> CREATOR = new Parcelable.Creator<CalendarValueModel>() {
        public CalendarValueModel createFromParcel(Parcel source) {
            return new CalendarValueModel(source);
        }

        public CalendarValueModel[] newArray(int size) {
            return new CalendarValueModel[size];
        }
    };

    public CalendarValueModel() {
    }

    public CalendarValueModel(Calendar value, String textValue) {
        this.mFilterValue = value;
        this.mFilterLabel = textValue;
    }

    /**
     * Reads the long before the string, matching writeToParcel; swapping the order on either side
     * would misread both fields.
     */
    private CalendarValueModel(Parcel in) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(in.readLong());
        mFilterValue = cal;
        mFilterLabel = in.readString();
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject res = new JSONObject();
        res.put(JSON_KEY_FILTER_VALUE, mFilterValue.getTimeInMillis());
        res.put(JSON_KEY_FILTER_LABEL, mFilterLabel);
        return res;
    }

    @Override
    public FilterValueModel parseModel(JSONObject jsonObject) {
        // With a null jsonObject, the returned instance keeps a null value and a null label.
        CalendarValueModel res = new CalendarValueModel();
        if(jsonObject != null) {
            Calendar cal = Calendar.getInstance();
            // optLong returns 0 when the key is missing, so such JSON yields a Calendar at the
            // epoch rather than a null value.
            cal.setTimeInMillis(jsonObject.optLong(JSON_KEY_FILTER_VALUE));
            res.mFilterValue = cal;
            // A missing or null label comes back as an empty string.
            res.mFilterLabel = jsonObject.optString(JSON_KEY_FILTER_LABEL);
        }
        return res;
    }

    @Override
    public Object getPreviousState() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the instant is written; the time zone and other Calendar settings are dropped.
        dest.writeLong(mFilterValue.getTimeInMillis());
        dest.writeString(mFilterLabel);
    }

    @Override
    public String getFilterTextValue() {
        return mFilterLabel;
    }

    public Calendar getValue() {
        return mFilterValue;
    }
}
