/*
 * Lists business units in the platform's dialog item row, showing each unit's name.
 */
package com.solroren.sw.general.bluebook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solroren.sw.general.bluebook.model.BusinessUnitModel;

import java.util.List;

/**
 * Business units for the choose dialog, one row per unit showing its name.
 */
public class BusinessUnitArrayAdapter extends ArrayAdapter<BusinessUnitModel> {

    public BusinessUnitArrayAdapter(Context context, List<BusinessUnitModel> objects) {
        super(context, android.R.layout.select_dialog_item, android.R.id.text1, objects);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The base class fills text1 from the item's toString(), and recycles the row view. The
        // text is then replaced with mActivityTypeName, so the row shows the unit name.
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).mActivityTypeName);
        return view;
    }
}
