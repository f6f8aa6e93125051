/*
 * Holds a filter value of one Calendar instant plus a display label, and converts it to and from
 * JSON and a Parcel. In both formats the instant is stored as epoch milliseconds next to the label
 * string. Zone and other Calendar settings are not kept and come back from Calendar.getInstance().
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarValueModel implements FilterValueModel {

    public static final Parcelable.Creator<CalendarValueModel> CREATOR = new Parcelable.Creator<CalendarValueModel>() {
        @Override
        public CalendarValueModel createFromParcel(Parcel in) {
            return new CalendarValueModel(in);
        }

        @Override
        public CalendarValueModel[] newArray(int size) {
            return new CalendarValueModel[size];
        }
    };

    private static final String JSON_KEY_FILTER_VALUE = "filterValue";
    private static final String JSON_KEY_FILTER_LABEL = "filterLabel";

    /**
     * getJsonValue and writeToParcel dereference this field, so it must be set before either is
     * called.
     */
    Calendar mFilterValue;
    String mFilterLabel;

    @Override
    public Object getPreviousState() {
        return null;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(JSON_KEY_FILTER_VALUE, mFilterValue.getTimeInMillis());
        jsonObject.put(JSON_KEY_FILTER_LABEL, mFilterLabel);
        return jsonObject;
    }

    /**
     * A missing or non-numeric filterValue gives 0 from optLong, so the model then holds the epoch
     * start in the default time zone rather than null. A null JSON object leaves both fields null.
     */
    @Override
    public FilterValueModel parseModel(JSONObject jsonObject) {
        CalendarValueModel model = new CalendarValueModel();
        if (jsonObject != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(jsonObject.optLong(JSON_KEY_FILTER_VALUE));
            model.mFilterValue = calendar;
            model.mFilterLabel = jsonObject.optString(JSON_KEY_FILTER_LABEL);
        }
        return model;
    }

    public CalendarValueModel() {
        //Nothing to do
    }

    public CalendarValueModel(Calendar value, String filterLabel) {
        this.mFilterValue = value;
        this.mFilterLabel = filterLabel;
    }

    /**
     * Reads the long and then the label, the same order writeToParcel writes them.
     */
    private CalendarValueModel(Parcel in) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(in.readLong());
        mFilterValue = calendar;
        mFilterLabel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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

    @Override
    public int describeContents() {
        return 0;
    }
}
