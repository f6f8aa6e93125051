/*
 * View binding for the act_ble_search layout, which has a FrameLayout root. Either inflate
 * overload creates the view tree and hands it to bind. bind looks up the empty-state layout, its
 * start-search button, the list and the swipe-refresh container by id, then packs them with the
 * root into an immutable holder. If any child is absent, bind throws NullPointerException naming
 * the missing id instead of returning a partly filled binding.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ActBleSearchBinding implements ViewBinding {
    /**
     * Exposed only through getRoot, already typed as FrameLayout.
     */
    @NonNull private final FrameLayout rootView;

    @NonNull public final LinearLayout actBleSearchEmptyView;

    @NonNull public final AppCompatButton actBleSearchEmptyViewStartSearch;

    @NonNull public final ListView actBleSearchList;

    @NonNull public final SwipeRefreshLayout actBleSearchSwipeContainer;

    /**
     * Private, so every instance comes from bind, which has already checked that each argument is
     * non-null.
     */
    private ActBleSearchBinding(@NonNull FrameLayout rootView,
                                @NonNull LinearLayout actBleSearchEmptyView,
                                @NonNull AppCompatButton actBleSearchEmptyViewStartSearch,
                                @NonNull ListView actBleSearchList,
                                @NonNull SwipeRefreshLayout actBleSearchSwipeContainer) {
        this.rootView = rootView;
        this.actBleSearchEmptyView = actBleSearchEmptyView;
        this.actBleSearchEmptyViewStartSearch = actBleSearchEmptyViewStartSearch;
        this.actBleSearchList = actBleSearchList;
        this.actBleSearchSwipeContainer = actBleSearchSwipeContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActBleSearchBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_* attributes have nothing to be resolved against.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActBleSearchBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only to build layout params; attaching is left to the next step so
        // that inflate returns the layout's own root rather than the parent, and bind needs that
        // root.
        View root = inflater.inflate(R.layout.act_ble_search, parent, false);
        if (attachToParent) {
            // Passing attachToParent as true together with a null parent fails here with
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActBleSearchBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Each failed lookup breaks out of the block with id still holding that view's id, so when
        // several views are missing only the first in this order is reported.
        missingId: {
            id = R.id.act_ble_search_empty_view;
            LinearLayout actBleSearchEmptyView = ViewBindings.findChildViewById(rootView, id);
            if (actBleSearchEmptyView == null) {
                break missingId;
            }

            id = R.id.act_ble_search_empty_view_start_search;
            AppCompatButton actBleSearchEmptyViewStartSearch = ViewBindings.findChildViewById(rootView, id);
            if (actBleSearchEmptyViewStartSearch == null) {
                break missingId;
            }

            id = R.id.act_ble_search_list;
            ListView actBleSearchList = ViewBindings.findChildViewById(rootView, id);
            if (actBleSearchList == null) {
                break missingId;
            }

            id = R.id.act_ble_search_swipe_container;
            SwipeRefreshLayout actBleSearchSwipeContainer = ViewBindings.findChildViewById(rootView, id);
            if (actBleSearchSwipeContainer == null) {
                break missingId;
            }

            // The cast assumes the layout root is a FrameLayout; any other root type raises
            // ClassCastException.
            return new ActBleSearchBinding((FrameLayout) rootView, actBleSearchEmptyView,
                    actBleSearchEmptyViewStartSearch, actBleSearchList, actBleSearchSwipeContainer);
        }
        // Gives a full name such as "com.solroren.sw.SWE:id/act_ble_search_list" for the error
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
