/*
 * Binds the act_visit_new_photo layout, giving typed fields for a TabLayout, a toolbar and a
 * ViewPager on a LinearLayout root. Inflation and binding are separate, so a caller can either
 * inflate here or call the public bind on a view it already has. bind checks each child in turn
 * and throws naming the first one missing.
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

public final class ActVisitNewPhotoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabLayout activityTabLayout;

  @NonNull
  public final Toolbar activityToolbar;

  @NonNull
  public final ViewPager viewPagerMain;

  private ActVisitNewPhotoBinding(@NonNull LinearLayout rootView,
      @NonNull TabLayout activityTabLayout, @NonNull Toolbar activityToolbar,
      @NonNull ViewPager viewPagerMain) {
    this.rootView = rootView;
    this.activityTabLayout = activityTabLayout;
    this.activityToolbar = activityToolbar;
    this.viewPagerMain = viewPagerMain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActVisitNewPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActVisitNewPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view stays the layout root. The addView below needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.act_visit_new_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActVisitNewPhotoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Checks run tab layout, toolbar, pager. If the toolbar is missing, id holds
    // R.id.activity_toolbar at the break and viewPagerMain is never searched.
    missingId: {
      id = R.id.activity_tab_layout;
      TabLayout activityTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (activityTabLayout == null) {
        break missingId;
      }

      id = R.id.activity_toolbar;
      Toolbar activityToolbar = ViewBindings.findChildViewById(rootView, id);
      if (activityToolbar == null) {
        break missingId;
      }

      id = R.id.viewPagerMain;
      ViewPager viewPagerMain = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerMain == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout; any other type throws ClassCastException.
      return new ActVisitNewPhotoBinding((LinearLayout) rootView, activityTabLayout,
          activityToolbar, viewPagerMain);
    }
    // Reached only through a break, so the message names the view whose lookup caused it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
