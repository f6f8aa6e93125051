/*
 * Builds the Information page entirely in code. A vertical magenta column of 100 centered lines,
 * Text0 through Text99, is wrapped in a NestedScrollView so it can scroll when taller than the
 * page.
 */
package com.solroren.sw.SWE.outlet.general;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OutletInformationFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        // Inside a scroll view the child's height is measured without a bound, so the column grows
        // to fit all 100 lines.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(param);
        layout.setBackgroundColor(Color.MAGENTA);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 100; i++) {
            TextView textView = new TextView(getActivity());
            textView.setGravity(Gravity.CENTER);
            textView.setText("Text" + i);
            layout.addView(textView);
        }
        // The scroll view is the returned root; the pager adds it to its own container.
        NestedScrollView scroll = new NestedScrollView(getActivity());
        scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scroll.addView(layout);
        return scroll;
    }
}
