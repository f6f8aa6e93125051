/*
 * Binds the frg_requests_list_pager layout to a typed holder; its LinearLayout root must contain
 * one ListViewEmpty. The inflate overloads build the tree and pass its root to bind. bind looks
 * the list up by id and throws a NullPointerException naming frg_requests_list_pager_listview when
 * it is absent.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public final class FrgRequestsListPagerBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ListViewEmpty frgRequestsListPagerListview;

    private FrgRequestsListPagerBinding(LinearLayout rootView,
            ListViewEmpty frgRequestsListPagerListview) {
        this.rootView = rootView;
        this.frgRequestsListPagerListview = frgRequestsListPagerListview;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FrgRequestsListPagerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FrgRequestsListPagerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating unattached keeps the returned view as the layout root. Attaching, when
        // requested, happens next, and then parent must be non-null.
        View root = inflater.inflate(R.layout.frg_requests_list_pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FrgRequestsListPagerBinding bind(View rootView) {
        int id = R.id.frg_requests_list_pager_listview;
        ListViewEmpty frgRequestsListPagerListview = ViewBindings.findChildViewById(rootView, id);
        if (frgRequestsListPagerListview == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root is cast only after the list is found, so a root that is not a LinearLayout
        // fails here with ClassCastException.
        return new FrgRequestsListPagerBinding((LinearLayout) rootView,
                frgRequestsListPagerListview);
    }
}
