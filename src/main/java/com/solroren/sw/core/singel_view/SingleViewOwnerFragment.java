/*
 * Base for owner fragments placed by SingleViewFragment. The host injects a callback, and
 * subclasses call showDetail or hideDetail, which forward to it. Until a callback is set, both
 * calls do nothing.
 */
package com.solroren.sw.core.singel_view;

import android.os.Bundle;

import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public abstract class SingleViewOwnerFragment extends ToolbarFragment {
    //callback used to show or hide the detail fragment
    private ISingleViewCallBack mSingleViewCallBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every owner fragment sets this base class flag to true.
        mShowNavigationBack = true;
    }

    public void setSingleViewCallBack(ISingleViewCallBack singleViewCallBack) {
        mSingleViewCallBack = singleViewCallBack;
    }

    protected void showDetail(Bundle bundle) {
        if (mSingleViewCallBack != null)
            mSingleViewCallBack.showDetail(bundle);
    }

    protected void hideDetail() {
        if (mSingleViewCallBack != null)
            mSingleViewCallBack.hideDetail();
    }
}
