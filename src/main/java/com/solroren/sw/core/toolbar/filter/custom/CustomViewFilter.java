package com.solroren.sw.core.toolbar.filter.custom;

import android.text.TextUtils;

import com.solroren.sw.SWE.other_model.CheckBoxListModel;

import java.util.ArrayList;

/**
 * Custom filter view whose value comes from a check list: the ids of the checked items, joined
 * with commas, as CheckBoxListFilter sets them.
 */
public abstract class CustomViewFilter extends com.solroren.sw.core.toolbar.filter.custom.view.CustomViewFilter {

    protected void setFilterValue(ArrayList<CheckBoxListModel> values) {
        ArrayList<String> ids = new ArrayList<>();
        for (CheckBoxListModel value : values)
            if (value.isChecked())
                ids.add(String.valueOf(value.getId()));
        setFilterValueFromString(TextUtils.join(",", ids));
    }
}
