/*
 * Renders contract rows with name and state text and darkens the row whose id equals the current
 * contract id given at construction.
 */
package com.solroren.sw.SWE.visit.navigation.pricing.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

import java.util.ArrayList;

public class ContractsAdapter extends ArrayAdapter<ContractsModel> {
    /**
     * Current contract id; getView widens it to long to compare with each model's id.
     */
    private int mCurr_id;
    public ContractsAdapter(Context context, int resource, ArrayList<ContractsModel> objects, int id) {
        super(context, resource, objects);
        mCurr_id = id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ContractsModel detailModel = getItem(position);
        // Recycled rows are reused; both branches below set the background, so a recycled row
        // never keeps an old highlight.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.frg_contracts_choice_dialog_list_row, parent, false);
        }
        TextView tvName = convertView.findViewById(R.id.frg_contracts_choice_dialog_row_name);
        TextView tvState = convertView.findViewById(R.id.frg_contracts_choice_dialog_row_state);

        tvName.setText(detailModel.name);
        tvState.setText(detailModel.state);

        // For example, with mCurr_id 7 only the row whose id is 7 gets the dark background, and
        // every other row gets the selector.
        if(detailModel.id == mCurr_id) {
            convertView.setBackgroundResource(R.color._color_black_75);
        } else {
            convertView.setBackgroundResource(R.drawable.c__row_selector);
        }

        return convertView;
    }
}
