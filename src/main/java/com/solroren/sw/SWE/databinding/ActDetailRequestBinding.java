/*
 * View binding for the act_detail_request layout, where a LinearLayout root holds a ViewPager and
 * a TabLayout. inflate creates the tree and passes its root to bind. bind finds both children by
 * id and returns an immutable holder. If either child is absent, bind throws NullPointerException
 * with that child's resource name. Wiring the tabs to the pager is left to the caller.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;

public final class ActDetailRequestBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;

    @NonNull public final ViewPager actDetailRequestPager;

    @NonNull public final TabLayout actDetailRequestTabLayout;

    /**
     * Reachable only from bind, after both children have been found.
     */
    private ActDetailRequestBinding(@NonNull LinearLayout rootView,
                                    @NonNull ViewPager actDetailRequestPager,
                                    @NonNull TabLayout actDetailRequestTabLayout) {
        this.rootView = rootView;
        this.actDetailRequestPager = actDetailRequestPager;
        this.actDetailRequestTabLayout = actDetailRequestTabLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActDetailRequestBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActDetailRequestBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached and attaches by hand afterwards, so bind always receives the layout
        // root; a null parent with attachToParent set to true fails on addView.
        View root = inflater.inflate(R.layout.act_detail_request, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActDetailRequestBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // The pager is looked up first, so when both children are missing the error names the
        // pager.
        missingId: {
            id = R.id.act_detail_request_pager;
            ViewPager actDetailRequestPager = ViewBindings.findChildViewById(rootView, id);
            if (actDetailRequestPager == null) {
                break missingId;
            }

            id = R.id.act_detail_request_tab_layout;
            TabLayout actDetailRequestTabLayout = ViewBindings.findChildViewById(rootView, id);
            if (actDetailRequestTabLayout == null) {
                break missingId;
            }

            // Requires a LinearLayout root, or the cast throws ClassCastException.
            return new ActDetailRequestBinding((LinearLayout) rootView, actDetailRequestPager,
                    actDetailRequestTabLayout);
        }
        // Reported as a full resource name, for example
        // "com.solroren.sw.SWE:id/act_detail_request_pager".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
