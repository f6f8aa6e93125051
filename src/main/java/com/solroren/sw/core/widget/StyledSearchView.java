/*
 * A SearchView restyled at construction with its own plate background, search icon and close icon,
 * stretched to fill its parent.
 */
package com.solroren.sw.core.widget;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solroren.sw.SWE.R;

public class StyledSearchView extends SearchView {

    /**
     * Finds the SearchView's inner views by their ids, so these calls fail if any of those views
     * is missing. The layout params are replaced once the inner views have been restyled.
     */
    public StyledSearchView(Context context) {
        super(context);
        // change resources
        findViewById(R.id.search_plate).setBackgroundResource(R.drawable.c__search_bar);
        ((ImageView)findViewById(R.id.search_mag_icon))
                .setImageResource(R.drawable.c__ic_ab_search_input);
        ((ImageView)findViewById(R.id.search_close_btn))
                .setImageResource(R.drawable._ic_remove_search);

        // Stretch search view to fill its parent
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
