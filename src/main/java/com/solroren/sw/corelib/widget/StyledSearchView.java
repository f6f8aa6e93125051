/*
 * Restyles the AppCompat search view's built-in parts by finding them through the library's ids in
 * the constructor. The search field background, the magnifier icon and the clear button get this
 * library's drawables, and the view is sized to fill its parent.
 */
package com.solroren.sw.corelib.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;

import com.solroren.sw.corelib.R;

public class StyledSearchView extends SearchView {

    public StyledSearchView(final Context context) {
        super(context);
        findViewById(androidx.appcompat.R.id.search_plate).setBackgroundResource(R.drawable.c__search_bar);
        ((ImageView) findViewById(androidx.appcompat.R.id.search_mag_icon)).setImageResource(R.drawable.c__ic_ab_search_input);
        ((ImageView) findViewById(androidx.appcompat.R.id.search_close_btn)).setImageResource(R.drawable._ic_remove_search);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

}
