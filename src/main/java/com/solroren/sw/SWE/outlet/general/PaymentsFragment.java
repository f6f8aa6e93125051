/*
 * Supplies the Payments page of the outlet pager. onCreateView builds a plain View in code from
 * the host activity and fills it blue, with no inflation or saved state.
 */
package com.solroren.sw.SWE.outlet.general;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PaymentsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = new View(getActivity());
        v.setBackgroundColor(Color.BLUE);
        return v;
    }
}
