/*
 * Holds a filter value made of several Calendar instants plus a display label, and converts it to
 * and from JSON and a Parcel. Both formats keep each Calendar only as epoch milliseconds. On the
 * way back in, the time zone and other Calendar settings come from Calendar.getInstance().
 * parseModel returns a new instance rather than filling this one, and a null JSON object gives a
 * model whose fields are null.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarArrayValueModel implements FilterValueModel {

    /**
     * Rebuilds instances through the private Parcel constructor, which reads the fields in the
     * order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<CalendarArrayValueModel> CREATOR = new Parcelable.Creator<CalendarArrayValueModel>() {
        @Override
        public CalendarArrayValueModel createFromParcel(Parcel in) {
            return new CalendarArrayValueModel(in);
        }

        @Override
        public CalendarArrayValueModel[] newArray(int size) {
            return new CalendarArrayValueModel[size];
        }
    };

    private static final String JSON_KEY_FILTER_VALUE = "filterValue";
    private static final String JSON_KEY_FILTER_LABEL = "filterLabel";

    /**
     * getJsonValue and writeToParcel dereference this array and each of its elements, so all of
     * them must be non-null before either is called.
     */
    Calendar[] mFilterValue;
    String mFilterLabel;

    @Override
    public Object getPreviousState() {
        return null;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        // Each instant becomes one long and array order is kept; e.g. a Calendar set 1000 ms after
        // the epoch is stored as 1000.
        for (Calendar aFilterValue : mFilterValue) {
            array.put(aFilterValue.getTimeInMillis());
        }
        jsonObject.put(JSON_KEY_FILTER_VALUE, array);
        jsonObject.put(JSON_KEY_FILTER_LABEL, mFilterLabel);
        return jsonObject;
    }

    @Override
    public FilterValueModel parseModel(JSONObject jsonObject) {
        CalendarArrayValueModel model = new CalendarArrayValueModel();
        if (jsonObject != null) {
            JSONArray array = jsonObject.optJSONArray(JSON_KEY_FILTER_VALUE);
            model.mFilterValue = new Calendar[array.length()];
            // Each long becomes a new Calendar in the default time zone; optLong gives 0 for an
            // entry that is not a number.
            for (int i = 0; i < array.length(); i++) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(array.optLong(i));
                model.mFilterValue[i] = calendar;
            }
            model.mFilterLabel = jsonObject.optString(JSON_KEY_FILTER_LABEL);
        }
        return model;
    }

    public CalendarArrayValueModel() {
        //Nothing to do
    }

    public CalendarArrayValueModel(Calendar[] values, String filterLabel) {
        this.mFilterValue = values;
        this.mFilterLabel = filterLabel;
    }

    private CalendarArrayValueModel(Parcel in) {
        // createLongArray reads the length-prefixed array that writeLongArray wrote, which is why
        // the label has to be read after it.
        long[] array = in.createLongArray();
        mFilterValue = new Calendar[array.length];
        for (int i = 0; i < array.length; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(array[i]);
            mFilterValue[i] = calendar;
        }
        mFilterLabel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        long[] array = new long[mFilterValue.length];

        for (int i = 0; i < mFilterValue.length; i++) {
            array[i] = mFilterValue[i].getTimeInMillis();
        }
        dest.writeLongArray(array);
        dest.writeString(mFilterLabel);
    }

    @Override
    public String getFilterTextValue() {
        return mFilterLabel;
    }

    public Calendar[] getValue() {
        return mFilterValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
