/*
 * Binds the frg_routes_list layout, a RelativeLayout root holding an empty-state LinearLayout, a
 * SwipeRefreshLayout and a NestedScrollExpListView. The inflate overloads build the tree and hand
 * its root to bind. bind finds the three views by id in order and throws NullPointerException
 * naming the first one that is absent.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.NestedScrollExpListView;

public final class FrgRoutesListBinding implements ViewBinding {
    private final RelativeLayout rootView;
    /**
     * Typed as LinearLayout, so a view with the empty_view id of an incompatible class fails with
     * ClassCastException inside bind.
     */
    public final LinearLayout emptyView;
    public final SwipeRefreshLayout listSwipeRefreshLayout;
    public final NestedScrollExpListView routesList;

    private FrgRoutesListBinding(RelativeLayout rootView, LinearLayout emptyView,
            SwipeRefreshLayout listSwipeRefreshLayout, NestedScrollExpListView routesList) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.listSwipeRefreshLayout = listSwipeRefreshLayout;
        this.routesList = routesList;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static FrgRoutesListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FrgRoutesListBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating unattached keeps the returned view as the layout root that bind expects.
        // Attaching happens by hand, and then parent must be non-null.
        View root = inflater.inflate(R.layout.frg_routes_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FrgRoutesListBinding bind(View rootView) {
        // The id of the view being looked up is kept so a missing one can be named in the exception.
        int id;
        // Each miss breaks out with id still at that view. For example, if
        // list_swipe_refresh_layout is absent, the message names it and routes_list is never
        // checked.
        missingId: {
            id = R.id.empty_view;
            LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.list_swipe_refresh_layout;
            SwipeRefreshLayout listSwipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (listSwipeRefreshLayout == null) {
                break missingId;
            }

            id = R.id.routes_list;
            // The list is looked up from the root, not through the swipe layout, because
            // findChildViewById searches the whole subtree under the root's children.
            NestedScrollExpListView routesList = ViewBindings.findChildViewById(rootView, id);
            if (routesList == null) {
                break missingId;
            }

            // This line is reached only when all three views exist. The root must be a
            // RelativeLayout, or the cast throws ClassCastException.
            return new FrgRoutesListBinding((RelativeLayout) rootView, emptyView,
                    listSwipeRefreshLayout, routesList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
