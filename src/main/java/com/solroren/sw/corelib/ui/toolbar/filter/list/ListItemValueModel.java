package com.solroren.sw.corelib.ui.toolbar.filter.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.filters.ListItemValueEntity;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ListItemValueModel implements FilterValueModel{

    private static final String FILTER_STRING_ID = "FilterStringId";
    private static final String FILTER_VALUE ="FilterValue";
    private static final String FILTER_INT_ID ="FilterIntId";

    public int filterIntId;
    public String filterStringId;
    public String filterValue;

    /**
     * Comparing current filter item with other
     * @param obj filter item
     * @return true if filter items are equal and false id not
     */

    @Override
    public boolean equals(Object obj) {
        ListItemValueModel st = (ListItemValueModel) obj;
        if ( st != null
                && ((st.filterStringId == null && filterStringId == null)                 //both string ids can be null
                    || (st.filterStringId != null && st.filterStringId.equals(filterStringId)))
                && ((st.filterValue == null && filterValue == null)                       //both values can be null
                    || (st.filterValue != null && st.filterValue.equals(filterValue)))
                && st.filterIntId == filterIntId) {

            return true;
        }

        return false;
    }

    /**
     * Current filter state for parcelable
     * @return zero
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Serialising item to JSON
     *
     * @return JSON Object
     */
    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject data = new JSONObject();
        data.put(FILTER_INT_ID, filterIntId);
        data.put(FILTER_STRING_ID, filterStringId);
        data.put(FILTER_VALUE, filterValue);

        return data;
    }

    @Override
    public FilterValueModel parseModel(JSONObject json) {
        ListItemValueModel item = new ListItemValueModel();
        if (json != null) {
            item.filterIntId = json.optInt(FILTER_INT_ID);
            // getJsonValue leaves a null field out, so a missing key reads back as null.
            item.filterStringId = json.optString(FILTER_STRING_ID, null);
            item.filterValue = json.optString(FILTER_VALUE, null);
        }
        return item;
    }

    public ListItemValueModel(int filterIntId, String filterStringId, String filterValue) {
        this.filterIntId = filterIntId;
        this.filterStringId = filterStringId;
        this.filterValue = filterValue;
    }

    public  ListItemValueModel() {}

    public ListItemValueModel(ListItemValueModel listItemValueModel) {
        this.filterIntId = listItemValueModel.filterIntId;
        this.filterStringId = listItemValueModel.filterStringId;
        this.filterValue = listItemValueModel.filterValue;
    }

    public ListItemValueModel(ListItemValueEntity listItemValueEntity) {
        this.filterIntId = listItemValueEntity.filterIntId;
        this.filterStringId = listItemValueEntity.filterStringId;
        this.filterValue = listItemValueEntity.filterValue;
    }

    @Override
    public Object getPreviousState() {
        return null;
    }

    /**
     * rules for restore and save data
     * @param out parcel
     * @param flags flags
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(filterIntId);
        out.writeStringArray(new String[] {
                filterStringId,
                filterValue
        });
    }

    private ListItemValueModel(Parcel in){
        this.filterIntId = in.readInt();

        String[] data = new String[2];

        in.readStringArray(data);
        this.filterStringId = data[0];
        this.filterValue = data[1];
    }

    /**
     * Interface required by Parcelable class
     */
    public static final Parcelable.Creator<ListItemValueModel> CREATOR = new Parcelable.Creator<ListItemValueModel>() {

        /**
         * Restore ListItemValueModel from Parcel
         * @param in Parcel to restore
         * @return Restored item
         */
        @Override
        public ListItemValueModel createFromParcel(Parcel in) {
            return new ListItemValueModel(in);
        }

        /**
         * Create array of ListItemValueModel
         * @param size size of array
         * @return array of items
         */
        @Override
        public ListItemValueModel[] newArray(int size) {
            return new ListItemValueModel[size];
        }
    };


    @Override
    public String getFilterTextValue() {
        return filterValue;
    }
}
