/*
 * Holds a filter value made of several Calendar instants plus a display label, and converts it
 * between the live object, a JSON object and an Android Parcel. Each Calendar leaves as its epoch
 * milliseconds and comes back through Calendar.getInstance, so the instant survives but any time
 * zone set on the original becomes the device default. parseModel builds and returns a new
 * instance from the JSON rather than filling this one.
 */
package com.solroren.sw.core.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.core.toolbar.filter.FilterValueModel;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarArrayValueModel implements FilterValueModel {

    private static final String JSON_KEY_FILTER_VALUE = "filterValue";
    private static final String JSON_KEY_FILTER_LABEL = "filterLabel";
    String mFilterLabel;

    /**
     * Array order is kept through both the JSON and the Parcel round trips.
     */
    Calendar[] mFilterValue;

    public static final Parcelable.Creator<CalendarArrayValueModel> CREATOR = new Parcelable.Creator<CalendarArrayValueModel>() {
        public CalendarArrayValueModel createFromParcel(Parcel source) {
            return new CalendarArrayValueModel(source);
        }

        public CalendarArrayValueModel[] newArray(int size) {
            return new CalendarArrayValueModel[size];
        }
    };

    public CalendarArrayValueModel() {
    }

    public CalendarArrayValueModel(Calendar[] value, String textValue) {
        mFilterValue = value;
        mFilterLabel = textValue;
    }

    /**
     * Reads in the same order writeToParcel writes: the millisecond array first, then the label.
     */
    private CalendarArrayValueModel(Parcel in) {
        long[] values = in.createLongArray();
        mFilterValue = new Calendar[values.length];
        for(int i=0; i < values.length; i++) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(values[i]);
            mFilterValue[i] = cal;
        }
        mFilterLabel = in.readString();
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject res = new JSONObject();
        JSONArray values = new JSONArray();
        // Each entry becomes a long; for example, a Calendar one second after the epoch is stored
        // as 1000.
        for (Calendar val: mFilterValue){
            values.put(val.getTimeInMillis());
        }
        res.put(JSON_KEY_FILTER_VALUE, values);
        res.put(JSON_KEY_FILTER_LABEL, mFilterLabel);
        return res;
    }

    @Override
    public FilterValueModel parseModel(JSONObject jsonObject) {
        // With a null jsonObject, the returned instance keeps a null array and a null label.
        CalendarArrayValueModel res = new CalendarArrayValueModel();
        if(jsonObject != null) {
            JSONArray values = jsonObject.optJSONArray(JSON_KEY_FILTER_VALUE);

            res.mFilterValue = new Calendar[values.length()];

            for(int i=0; i < values.length(); i++) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(values.optLong(i));
                res.mFilterValue[i] = cal;
            }
            // JSONObject.put with a null value removes the key, so a null label is left out of the
            // JSON and optString brings it back as an empty string.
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
        // Only the instants are written, so a Calendar's time zone and other settings are not
        // carried across.
        long[] values = new long[mFilterValue.length];
        for(int i = 0; i < mFilterValue.length; i++) {
            values[i] = mFilterValue[i].getTimeInMillis();
        }
        dest.writeLongArray(values);
        dest.writeString(mFilterLabel);
    }

    @Override
    public String getFilterTextValue() {
        return mFilterLabel;
    }

    public Calendar[] getValue() {
        return mFilterValue;
    }
}
