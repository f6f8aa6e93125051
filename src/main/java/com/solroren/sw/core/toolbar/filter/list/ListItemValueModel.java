/*
 * Holds one row of a list filter: an int id, a string id and display text, mapped to the
 * FilterIntId, FilterStringId and FilterValue columns. Two models are equal when all three fields
 * match, where a null string equals only null; both list adapters rely on this to find a model's
 * row. The value travels three ways: as JSON through getJsonValue and parseModel, as a parcel
 * through writeToParcel and the private constructor, and as a copy through clone. Each of these
 * carries the same three fields.
 */
package com.solroren.sw.core.toolbar.filter.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.core.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.db.collection.Column;

import org.json.JSONException;
import org.json.JSONObject;

public class ListItemValueModel implements FilterValueModel
{
    /**
     * The int id is the column marked as the collection's id.
     */
    @Column(id = true, name = FILTER_INT_ID)
    public int filterIntId;
    @Column(name = FILTER_STRING_ID)
    public String filterStringId;
    @Column(name = FILTER_VALUE)
    public String filterValue;

    /**
     * The same key names serve the column mapping and the JSON form, so saved JSON and database
     * columns line up.
     */
    private static final String FILTER_INT_ID = "FilterIntId";
    private static final String FILTER_STRING_ID = "FilterStringId";
    private static final String FILTER_VALUE = "FilterValue";

    @Override
    public Object getPreviousState()
    {
        // No previous state is kept for a list item.
        return null;
    }

    @Override
    public boolean equals(Object o)
    {
        // For example, two models with int id 5, text "A" and both string ids null are equal, but
        // a null string id never equals a non-null one.
        ListItemValueModel tmp = (ListItemValueModel) o;
        return (tmp != null
                && ((tmp.filterStringId == null && this.filterStringId == null)
                || (tmp.filterStringId != null && this.filterStringId != null && tmp.filterStringId.equals(this.filterStringId)))
                && ((tmp.filterValue == null && this.filterValue == null)
                || (tmp.filterValue != null && this.filterValue != null && tmp.filterValue.equals(this.filterValue)))
                && (tmp.filterIntId == this.filterIntId));
    }

    @Override
    public String getFilterTextValue()
    {
        // The filter's shown text is the item's display text.
        return filterValue;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException
    {
        JSONObject filterValueModelJSON = new JSONObject();
        filterValueModelJSON.put(FILTER_INT_ID, filterIntId);
        filterValueModelJSON.put(FILTER_STRING_ID, filterStringId);
        filterValueModelJSON.put(FILTER_VALUE, filterValue);

        return filterValueModelJSON;
    }

    @Override
    public FilterValueModel parseModel(JSONObject savedFilterValue)
    {
        // A null JSON object yields a model with default fields. An absent int key reads as 0.
        // JSONObject.put drops a key whose value is null, so an absent string key reads as null.
        ListItemValueModel filterValueModel = new ListItemValueModel();
        
        if (savedFilterValue != null)
        {
            filterValueModel.filterIntId = savedFilterValue.optInt(FILTER_INT_ID);
            filterValueModel.filterStringId = savedFilterValue.optString(FILTER_STRING_ID, null);
            filterValueModel.filterValue = savedFilterValue.optString(FILTER_VALUE, null);
        }
        return filterValueModel;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // Writes the int first, then one array of two strings; the private constructor reads them
        // back in that order.
        parcel.writeInt(filterIntId);

        String[] stringFields = new String[]{filterStringId, filterValue};
        parcel.writeStringArray(stringFields);
    }

    @Override
    protected Object clone()
    {
        // A field-by-field copy; the strings are shared because Java strings are immutable.
        ListItemValueModel object = new ListItemValueModel();
        object.filterStringId = this.filterStringId;
        object.filterIntId = this.filterIntId;
        object.filterValue = this.filterValue;
        return object;
    }

    /**
     * Rebuilds a model through the private Parcel constructor.
     */
    public final static Parcelable.Creator<ListItemValueModel> CREATOR = new Parcelable.Creator<ListItemValueModel>()
    {
        @Override
        public ListItemValueModel createFromParcel(Parcel parcel)
        {
            return new ListItemValueModel(parcel);
        }

        @Override
        public ListItemValueModel[] newArray(int i)
        {
            return new ListItemValueModel[i];
        }
    };

    public ListItemValueModel()
    {
    }

    /**
     * Reads the int, then the two-string array, matching writeToParcel.
     */
    private ListItemValueModel(Parcel parcel)
    {
        this.filterIntId = parcel.readInt();

        String[] stringFields = new String[2];
        parcel.readStringArray(stringFields);
        this.filterStringId = stringFields[0];
        this.filterValue = stringFields[1];
    }

}
