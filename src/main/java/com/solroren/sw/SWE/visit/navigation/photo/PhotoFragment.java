/*
 * Shows a visit screen holding only a centred text label, with the toolbar title set from the same
 * string resource that getFragmentNameId returns.
 */
package com.solroren.sw.SWE.visit.navigation.photo;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;

public class PhotoFragment extends BizFragment
{

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout content, Bundle savedInstanceState)
    {
        TextView t = new TextView(getActivity());
        t.setText(R.string.label_visit_photo);
        t.setGravity(Gravity.CENTER);
        // The label is the only view added to the content frame passed in.
        content.addView(t);

        mFragmentToolbar.setTitle(R.string.label_visit_photo);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater)
    {
        // Adds no menu items of its own beyond what the base class adds.
        super.onCreateToolbarMenu(menu, inflater);
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_visit_photo;
    }

    /** No check-rule form of its own: every rule is kept. */
    @Override
    protected int getFormId()
    {
        return -1;
    }
}
