/*
 * Holds a page's title, the Fragment class to create for it and an optional tag. The two-argument
 * constructor leaves mTag null.
 */
package com.solroren.sw.SWE.outlet_editor.general;

import androidx.fragment.app.Fragment;

public class PageModel {
    public String mTitle;
    public Class<? extends Fragment> mFragmentClass;
    public String mTag;

    public PageModel(String title, Class<? extends Fragment> fragmentClass) {
        mTitle = title;
        mFragmentClass = fragmentClass;
    }

    public PageModel(String title, Class<? extends Fragment> fragmentClass, String tag) {
        mTitle = title;
        mFragmentClass = fragmentClass;
        mTag = tag;
    }
}
