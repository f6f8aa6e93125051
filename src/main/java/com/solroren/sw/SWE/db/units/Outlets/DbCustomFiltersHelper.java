package com.solroren.sw.SWE.db.units.Outlets;

import android.util.SparseArray;

import com.solroren.sw.SWE.other_model.CheckBoxListModel;

import java.util.ArrayList;

/**
 * One shared instance holds a filter list per tag, created on the first getInstance call.
 */
public class DbCustomFiltersHelper {
    public static final int TAG_ROUTE = 1;
    public static final int TAG_ORDER = 2;
    public static final int TAG_DISTRIBUTION = 3;

    private static DbCustomFiltersHelper sInstance;
    private final SparseArray<ArrayList<CheckBoxListModel>> mFilters;

    private DbCustomFiltersHelper() {
        // The capacity is only a hint; the array grows when a third tag is stored.
        mFilters = new SparseArray<>(2);
    }

    public static DbCustomFiltersHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DbCustomFiltersHelper();
        }
        return sInstance;
    }

    /**
     * The list is stored as given, not copied, so reset and clear also change the caller's list.
     */
    public void setFiltersList(int tag, ArrayList<CheckBoxListModel> filtersList) {
        if (tag != TAG_ROUTE && tag != TAG_ORDER && tag != TAG_DISTRIBUTION) {
            throw new IllegalArgumentException("Incorrect tag! Must be TAG_ROUTE or TAG_ORDER or TAG_DISTRIBUTION");
        }
        mFilters.put(tag, filtersList);
    }

    /**
     * Each checked model's data is wrapped in spaces and joined in list order: "a=1" and "b=2"
     * give " a=1  b=2 ". Returns "" when no list is stored or nothing is checked.
     */
    public String getFilterString(int tag) {
        if (tag != TAG_ROUTE && tag != TAG_ORDER && tag != TAG_DISTRIBUTION) {
            throw new IllegalArgumentException("Incorrect tag! Must be TAG_ROUTE or TAG_ORDER or TAG_DISTRIBUTION");
        }
        StringBuilder builder = new StringBuilder();
        if (mFilters.get(tag) != null) {
            for (CheckBoxListModel model : mFilters.get(tag)) {
                if (model.isChecked()) {
                    builder.append(" ").append(model.getData()).append(" ");
                }
            }
        }
        return builder.toString();
    }

    /**
     * True if at least one model under the tag is checked.
     */
    public boolean isSet(int tag) {
        if (tag != TAG_ROUTE && tag != TAG_ORDER && tag != TAG_DISTRIBUTION) {
            throw new IllegalArgumentException("Incorrect tag! Must be TAG_ROUTE or TAG_ORDER or TAG_DISTRIBUTION");
        }
        boolean isSet = false;
        if (mFilters.get(tag) != null) {
            for (CheckBoxListModel model : mFilters.get(tag)) {
                if (model.isChecked()) {
                    isSet = true;
                    break;
                }
            }
        }
        return isSet;
    }

    /**
     * Unchecks the models but keeps them. clear instead empties the stored list, and that list
     * stays empty until setFiltersList is called again.
     */
    public void reset(int tag) {
        if (tag != TAG_ROUTE && tag != TAG_ORDER && tag != TAG_DISTRIBUTION) {
            throw new IllegalArgumentException("Incorrect tag! Must be TAG_ROUTE or TAG_ORDER or TAG_DISTRIBUTION");
        }
        if (mFilters.get(tag) != null) {
            for (CheckBoxListModel model : mFilters.get(tag)) {
                model.setChecked(false);
            }
        }
    }

    public void clear(int tag) {
        if (tag != TAG_ROUTE && tag != TAG_ORDER && tag != TAG_DISTRIBUTION) {
            throw new IllegalArgumentException("Incorrect tag! Must be TAG_ROUTE or TAG_ORDER or TAG_DISTRIBUTION");
        }
        if (mFilters.get(tag) != null) {
            mFilters.get(tag).clear();
        }
    }
}
