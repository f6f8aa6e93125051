package com.solroren.sw.corelib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An expandable list that takes part in nested scrolling, so a surrounding swipe-refresh or
 * collapsing layout follows its scroll.
 */
public class NestedScrollExpListView extends ExpandableListView {

    public NestedScrollExpListView(Context context) {
        this(context, null);
    }

    public NestedScrollExpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }
}
