/*
 * Binds the act_new_outlet_pager_activity layout, which has a LinearLayout root, to its toolbar,
 * its tab row and its page container. inflate creates the tree and calls bind, which checks the
 * three ids in order: activity_toolbar, outlet_tab_layout, then viewPagerMain. The first one it
 * cannot find is reported by name in an exception, and the remaining ids are skipped.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;

/**
 * The fields are final and set only in the private constructor, so all three references stay
 * non-null for the lifetime of a binding.
 */
public final class ActNewOutletPagerActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar activityToolbar;

  @NonNull
  public final TabLayout outletTabLayout;

  @NonNull
  public final ViewPager viewPagerMain;

  private ActNewOutletPagerActivityBinding(@NonNull LinearLayout rootView,
      @NonNull Toolbar activityToolbar, @NonNull TabLayout outletTabLayout,
      @NonNull ViewPager viewPagerMain) {
    this.rootView = rootView;
    this.activityToolbar = activityToolbar;
    this.outletTabLayout = outletTabLayout;
    this.viewPagerMain = viewPagerMain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActNewOutletPagerActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActNewOutletPagerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater build layout params that fit that parent.
    View root = inflater.inflate(R.layout.act_new_outlet_pager_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActNewOutletPagerActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.activity_toolbar;
      // The lookup returns the type of the variable, so a view with this id that is not the
      // androidx Toolbar fails with a ClassCastException, not with the missing-view error below.
      Toolbar activityToolbar = ViewBindings.findChildViewById(rootView, id);
      if (activityToolbar == null) {
        break missingId;
      }

      id = R.id.outlet_tab_layout;
      TabLayout outletTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (outletTabLayout == null) {
        break missingId;
      }

      // This id is camel case, unlike the two before it, so a rename in the layout has to keep the
      // name viewPagerMain for this lookup to succeed.
      id = R.id.viewPagerMain;
      ViewPager viewPagerMain = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerMain == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ActNewOutletPagerActivityBinding((LinearLayout) rootView, activityToolbar,
          outletTabLayout, viewPagerMain);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name of the failing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
