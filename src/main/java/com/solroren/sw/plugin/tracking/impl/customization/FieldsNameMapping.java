/*
 * Each call builds a new SparseIntArray with one entry, mapping the working-day label string
 * resource id to 16.
 */
package com.solroren.sw.plugin.tracking.impl.customization;

import android.util.SparseIntArray;

import com.solroren.sw.plugin.tracking.R;

public class FieldsNameMapping {

    public static SparseIntArray getResourceIdsMap() {
        SparseIntArray hash = new SparseIntArray();
        hash.put(R.string.r_label_working_day, 16);
        return hash;
    }
}
