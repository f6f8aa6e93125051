/*
 * Binds the frg_requests_list layout to typed fields: a LockableViewPager, a TabLayout and an
 * AddFloatingActionButton under a FrameLayout root. Either inflate overload builds the view tree
 * and passes its root to bind. bind looks the three views up by id in a fixed order and builds the
 * immutable binding only when all of them are found. The first absent view stops the search and is
 * named in a NullPointerException.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.LockableViewPager;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

public final class FrgRequestsListBinding implements ViewBinding {
    /**
     * bind casts the root it is given to FrameLayout, so a root of any other type fails with
     * ClassCastException, but only after all three lookups succeed.
     */
    private final FrameLayout rootView;
    public final LockableViewPager frgRequestListPager;
    public final TabLayout frgRequestListTabLayout;
    public final AddFloatingActionButton frgTaskListAdd;

    private FrgRequestsListBinding(FrameLayout rootView, LockableViewPager frgRequestListPager,
            TabLayout frgRequestListTabLayout, AddFloatingActionButton frgTaskListAdd) {
        this.rootView = rootView;
        this.frgRequestListPager = frgRequestListPager;
        this.frgRequestListTabLayout = frgRequestListTabLayout;
        this.frgTaskListAdd = frgTaskListAdd;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static FrgRequestsListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FrgRequestsListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false returns the layout's own root rather than the parent,
        // while parent still supplies the layout params. The view is added by hand afterwards, so
        // bind always receives the layout root.
        View root = inflater.inflate(R.layout.frg_requests_list, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true; otherwise this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static FrgRequestsListBinding bind(View rootView) {
        // The id of the view being looked up is kept so a missing one can be named in the exception.
        int id;
        // Each failed check breaks out of this block with id still holding the view that was
        // missing. For example, a missing tab layout leaves id at frg_request_list_tab_layout, the
        // message below names it, and the button is never checked.
        missingId: {
            id = R.id.frg_request_list_pager;
            // findChildViewById is generic, so a view with this id but of an incompatible class
            // fails with ClassCastException at this assignment. It is not reported as missing.
            LockableViewPager frgRequestListPager = ViewBindings.findChildViewById(rootView, id);
            if (frgRequestListPager == null) {
                break missingId;
            }

            id = R.id.frg_request_list_tab_layout;
            TabLayout frgRequestListTabLayout = ViewBindings.findChildViewById(rootView, id);
            if (frgRequestListTabLayout == null) {
                break missingId;
            }

            id = R.id.frg_task_list_add;
            AddFloatingActionButton frgTaskListAdd = ViewBindings.findChildViewById(rootView, id);
            if (frgTaskListAdd == null) {
                break missingId;
            }

            return new FrgRequestsListBinding((FrameLayout) rootView, frgRequestListPager,
                    frgRequestListTabLayout, frgTaskListAdd);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
