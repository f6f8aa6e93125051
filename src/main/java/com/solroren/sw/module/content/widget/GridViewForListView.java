/*
 * Lets a GridView report the full height of all its rows when it sits inside a scrolling list, so
 * that the list row grows to fit the grid.
 */
package com.solroren.sw.module.content.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** GridView placed inside a list row: it measures all its rows instead of scrolling. */
public class GridViewForListView extends GridView {
    public GridViewForListView(Context context) {
        super(context);
    }

    public GridViewForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewForListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits the 30 size bits of a MeasureSpec; with AT_MOST, GridView
        // measures every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
