/*
 * Carries the nodes chosen in a tree list filter and converts them to an Android Parcel, a JSON
 * object and a comma-joined label. A numeric value type is recorded whenever the list is set: 1
 * when the first item is a product filter node, and 0 otherwise. parseModel uses that type to
 * decide which concrete node class to rebuild from JSON. clearData returns the model to its empty
 * state, with no list and type 0.
 */
package com.solroren.sw.core.toolbar.filter.treelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.core.toolbar.filter.FilterValueModel;
import com.solroren.sw.experimental.adapters.ProductFiltersTreeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreeListValueModel implements FilterValueModel {

    public static final String JSON_KEY_VALUE_TYPE = "JSON_KEY_VALUE_TYPE";
    public static final String JSON_KEY_ARRAY = "JSON_KEY_ARRAY";

    private List<ITLWValueModel> mSelectedItems;

    /**
     * This type code is written to JSON. Codes other than this one, including 0, are not rebuilt
     * by parseModel.
     */
    private static final int PRODUCT_FILTERS_TREE_LIST_VALUE_MODEL = 1;
    int mValueType;

    /**
     * Reads the list and then the type, in the same order that writeToParcel writes them.
     */
    public TreeListValueModel(Parcel in) {
        mSelectedItems = new ArrayList<>();
        in.readList(mSelectedItems, ITLWValueModel.class.getClassLoader());
        mValueType = in.readInt();
    }

    /**
     * Starts with a null list, so getName returns null until items are set or parsed.
     */
    public TreeListValueModel() {
    }

    public void setSelectedItems(List<ITLWValueModel> selectedItems) {
        mSelectedItems = selectedItems;
        // The list must be non-null because isEmpty is called on it. Only the first item is
        // inspected, and an empty list gives type 0.
        mValueType = !selectedItems.isEmpty() && selectedItems.get(0) instanceof ProductFiltersTreeAdapter.ProductFiltersTreeListValueModel
                ? PRODUCT_FILTERS_TREE_LIST_VALUE_MODEL : 0;

    }

    public List<ITLWValueModel> getSelectedItems() {
        return mSelectedItems;
    }

    /**
     * @return Method which returns selected items names in one String
     */
    public String getName() {
        if (mSelectedItems != null && !mSelectedItems.isEmpty()) {
            StringBuilder itemNames = new StringBuilder();
            // The separator starts empty and becomes ", " after the first item, so Milk and Tea
            // give "Milk, Tea" with no leading comma.
            String str = "";
            for (ITLWValueModel item : mSelectedItems) {
                itemNames.append(str);
                str = ", ";
                itemNames.append(item.getName());
            }
            return itemNames.toString();
        } else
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

    public void clearData() {
        mSelectedItems = null;
        mValueType = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mSelectedItems);
        dest.writeInt(mValueType);
    }


    /**
     * Write current filter value parameters to JSONObject
     *
     * @return JSONObject with all mandatory values
     */
    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject retVal = new JSONObject();
        // The type is always written, but the array key appears only for a non-empty list. After
        // clearData, for example, the result holds only the type key with 0.
        retVal.put(JSON_KEY_VALUE_TYPE, mValueType);
        if (mSelectedItems != null && !mSelectedItems.isEmpty()) {
            JSONArray array = new JSONArray();

            for (FilterValueModel item : mSelectedItems)
                array.put(item.getJsonValue());

            retVal.put(JSON_KEY_ARRAY, array);
        }
        return retVal;
    }

    /**
     * Parse filter values from JSONObject to the filter
     *
     * @param value values from JSONObject
     * @return FilterValueModel with filter values
     */
    @Override
    public FilterValueModel parseModel(JSONObject value) {
        if (value != null) {
            mValueType = value.optInt(JSON_KEY_VALUE_TYPE);
            // Without the array key, the current list is left as it was; with it, a new list
            // replaces the old one.
            if (value.has(JSON_KEY_ARRAY)) {
                JSONArray array = value.optJSONArray(JSON_KEY_ARRAY);
                mSelectedItems = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    // Only type 1 builds items. For any other type the loop adds nothing, and the
                    // new list ends up empty.
                    switch (mValueType) {
                        case PRODUCT_FILTERS_TREE_LIST_VALUE_MODEL:
                            ProductFiltersTreeAdapter.ProductFiltersTreeListValueModel filterValueModel = new ProductFiltersTreeAdapter.ProductFiltersTreeListValueModel();
                            ITLWValueModel itlwValueModel = filterValueModel.parseModel(array.optJSONObject(i));
                            mSelectedItems.add(itlwValueModel);
                            break;
                    }
                }
            }
        }
        // Returns this same instance, filled in place, rather than a new model.
        return this;
    }


    public static final Parcelable.Creator<TreeListValueModel> CREATOR = new Parcelable.Creator<TreeListValueModel>() {
        @Override
        public TreeListValueModel createFromParcel(Parcel in) {
            return new TreeListValueModel(in);
        }

        @Override
        public TreeListValueModel[] newArray(int size) {
            return new TreeListValueModel[size];
        }
    };
}
