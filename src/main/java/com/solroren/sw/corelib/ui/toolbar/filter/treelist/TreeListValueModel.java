/*
 * Holds the nodes selected in a tree list filter, plus a type code naming their concrete class, so
 * JSON restore knows which class to build. setSelectedItems derives the code from the first node.
 * getJsonValue writes the code and each node's JSON, and parseModel reads them back with that
 * code. Parcel state is the list followed by the code.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.treelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.AltClassificationFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreeListValueModel implements FilterValueModel {

    /**
     * Type codes. 0 means no nodes or a class not listed here.
     */
    private static final int PRODUCT_FILTERS_TREE_LIST_VALUE_MODEL = 1;
    private static final int ALT_CLASSIFICATION_FILTERS_TREE_LIST_VALUE_MODEL = 2;

    public static final String JSON_KEY_VALUE_TYPE = "JSON_KEY_VALUE_TYPE";
    public static final String JSON_KEY_ARRAY = "JSON_KEY_ARRAY";

    /**
     * Adopted from setSelectedItems without copying, so clearData also empties the caller's list.
     */
    private List<ITLWValueModel> mSelectedItems;
    private int mValueType;

    public TreeListValueModel() {
        mSelectedItems = new ArrayList<>();
    }

    public TreeListValueModel(Parcel in) {
        List<ITLWValueModel> selectedItems = new ArrayList<>();
        in.readList(selectedItems, ITLWValueModel.class.getClassLoader());
        mSelectedItems = selectedItems;
        mValueType = in.readInt();
    }

    public void setSelectedItems(List<ITLWValueModel> selectedItems) {
        // A null argument empties the current list in place and resets the code to 0.
        if (selectedItems == null) {
            mSelectedItems.clear();
            mValueType = 0;
        } else {
            mSelectedItems = selectedItems;
            mValueType = 0;
            if (selectedItems.size() > 0) {
                // Only the first node is checked, so the code assumes all nodes share one class.
                // For example, a list starting with a product node gets code 1.
                if (selectedItems.get(0) instanceof ProductFiltersTreeAdapter.ProductFiltersTreeListValueModel) {
                    mValueType = PRODUCT_FILTERS_TREE_LIST_VALUE_MODEL;
                } else if (selectedItems.get(0) instanceof AltClassificationFiltersTreeAdapter.AltClassificationFiltersTreeListValueModel) {
                    mValueType = ALT_CLASSIFICATION_FILTERS_TREE_LIST_VALUE_MODEL;
                }
            }
        }
    }

    public List<ITLWValueModel> getSelectedItems() {
        return mSelectedItems;
    }

    public int getmValueType() {
        return mValueType;
    }

    /**
     * Joins node names with ", ", for example "A, B". Returns null when there are no nodes.
     */
    public String getName() {
        if (!isEmpty()) {
            StringBuilder sb = new StringBuilder();
            String delimeter = "";
            for (ITLWValueModel item : mSelectedItems) {
                sb.append(delimeter).append(item.getName());
                delimeter = ", ";
            }
            return sb.toString();
        }

        return null;
    }

    @Override
    public String getFilterTextValue() {
        return null;
    }

    /**
     * Empties in place and sets the code back to 0. The list may be shared with whoever passed it
     * to setSelectedItems.
     */
    public void clearData() {
        mSelectedItems.clear();
        mValueType = 0;
    }

    public boolean isEmpty() {
        return mSelectedItems == null || mSelectedItems.isEmpty();
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject json = new JSONObject();

        // The type code is always written. The array key appears only when there are nodes.
        json.put(JSON_KEY_VALUE_TYPE, mValueType);

        if (mSelectedItems != null && !mSelectedItems.isEmpty()) {
            JSONArray arrStoresID = new JSONArray();
            for (FilterValueModel item : mSelectedItems) {
                arrStoresID.put(item.getJsonValue());
            }
            json.put(JSON_KEY_ARRAY, arrStoresID);
        }
        return json;
    }

    @Override
    public FilterValueModel parseModel(JSONObject json) {
        if (json != null) {

            // A missing key gives 0.
            mValueType = json.optInt(JSON_KEY_VALUE_TYPE);

            // Without the array key, the current list is kept as it is.
            if (json.has(JSON_KEY_ARRAY)) {
                JSONArray array = json.optJSONArray(JSON_KEY_ARRAY);

                // Replaces the list. With code 0 or an unknown code, no branch matches and the
                // list ends up empty.
                mSelectedItems = new ArrayList<>(array.length());

                for (int i = 0; i < array.length(); i++) {
                    ITLWValueModel selectedItem = null;
                    switch (mValueType) {
                        case PRODUCT_FILTERS_TREE_LIST_VALUE_MODEL: {
                            selectedItem = new ProductFiltersTreeAdapter.ProductFiltersTreeListValueModel()
                                    .parseModel(array.optJSONObject(i));
                            mSelectedItems.add(selectedItem);
                            break;
                        }
                        case ALT_CLASSIFICATION_FILTERS_TREE_LIST_VALUE_MODEL: {
                            selectedItem = new AltClassificationFiltersTreeAdapter.AltClassificationFiltersTreeListValueModel()
                                    .parseModel(array.optJSONObject(i));
                            mSelectedItems.add(selectedItem);
                            break;
                        }
                    }
                }
            }
        }
        return this;
    }

    @Override
    public Object getPreviousState() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the order read in the Parcel constructor: the list first, then the code.
        dest.writeList(mSelectedItems);
        dest.writeInt(mValueType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TreeListValueModel> CREATOR = new Parcelable.Creator<TreeListValueModel>() {

        @Override
        public TreeListValueModel createFromParcel(Parcel source) {
            return new TreeListValueModel(source);
        }

        @Override
        public TreeListValueModel[] newArray(int size) {
            return new TreeListValueModel[size];
        }
    };

}
