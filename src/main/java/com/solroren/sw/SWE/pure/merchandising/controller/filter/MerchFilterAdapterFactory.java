/*
 * Builds the spinner adapters for the merchandising filter screen. One method makes a cursor
 * adapter whose value and id columns depend on the filter place (0 = FP, 1 = FP type, 2 =
 * standard). Another makes a highlighted adapter from a given spinner. A third makes a fixed
 * adapter listing the three target types by their ids. Only the constructor's Context is kept.
 */
package com.solroren.sw.SWE.pure.merchandising.controller.filter;

import android.content.Context;
import android.database.Cursor;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.view.components.SpinnerSimpleHighlightedCursorAdapter;
import com.solroren.sw.SWE.widget.SpinnerWidget;
import com.solroren.sw.SWE.widget.adapters.SpinnerSimpleCursorAdapter;
import com.solroren.sw.SWE.widget.adapters.SpinnerWidgetAdapter;

import java.util.ArrayList;
import java.util.List;

public class MerchFilterAdapterFactory
{
    private Context mContext;

    public MerchFilterAdapterFactory(Context context) {
        mContext = context;
    }

    /**
     * type is not used. labelColName stays null for every place, and any place other than 0, 1 or
     * 2 returns null.
     */
    public SpinnerSimpleCursorAdapter createAdapter(TargetType type, int place, Cursor cursor) {
        String valueColName = null, labelColName = null, idColName = null;

        switch (place) {
            case 0:
                // FP Spinner
                valueColName = "FP_ShortName";
                idColName = "FP_Id";
                break;

            case 1:
                // FP Type Spinner
                valueColName = "FPType_ShortName";
                idColName = "FPType_Id";
                break;

            case 2:
                // Standard Spinner
                valueColName = "MSShortName";
                idColName = "MS_Id";
                break;

            default:
                return null;
        }
        return new SpinnerSimpleCursorAdapter(mContext, cursor, valueColName, labelColName, idColName);
    }

    public SpinnerSimpleHighlightedCursorAdapter createAdapter(SpinnerWidget spinner) {
        // Uses the spinner's own context and item layout, not mContext.
        return new SpinnerSimpleHighlightedCursorAdapter(
                spinner.getContext(),
                spinner.getItemLayoutTepmlateId());
    }

    public SpinnerWidgetAdapter createSpinnerTargetTypeAdapter(SpinnerWidget spinner) {
        // List.add(index, value) places each label at its target type's id. The ids must follow 0,
        // 1, 2 in this insertion order, otherwise an index larger than the list size throws
        // IndexOutOfBoundsException.
        List<Object> source = new ArrayList<>();
        source.add(TargetType.General.getId(), mContext.getString(R.string.label_merchandising_general));
        source.add(TargetType.Products.getId(), mContext.getString(R.string.label_merchandising_product));
        source.add(TargetType.Pos.getId(), mContext.getString(R.string.label_merchandising_equipment));
        return new SpinnerWidgetAdapter(mContext, R.layout.item_simple_spinner_dropdown, source);
    }
}
