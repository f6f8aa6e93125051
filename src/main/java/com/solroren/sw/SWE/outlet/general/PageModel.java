/*
 * Pairs a tab title with the Fragment class the pager adapter instantiates by reflection.
 */
package com.solroren.sw.SWE.outlet.general;

import android.support.v4.app.Fragment;

public class PageModel {
    public PageModel(String title, Class<? extends Fragment> fragmentClass) {
        this.mTitle = title;
        this.mFragmentClass = fragmentClass;
    }

    public String mTitle;
    public Class<? extends Fragment> mFragmentClass;
}
