/*
 * Binds the frg_van layout, a LinearLayout root holding a TabLayout and a ViewPager2, and exposes
 * both as fields. inflate builds the tree and hands it to bind, which finds the tab layout first
 * and the pager second. bind throws with the resource name of the first one absent.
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
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;

public final class FrgVanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabLayout frgVanTabLayout;

  @NonNull
  public final ViewPager2 frgVanViewPager;

  /**
   * The constructor is private, so a binding exists only once bind has found both views.
   */
  private FrgVanBinding(@NonNull LinearLayout rootView, @NonNull TabLayout frgVanTabLayout,
      @NonNull ViewPager2 frgVanViewPager) {
    this.rootView = rootView;
    this.frgVanTabLayout = frgVanTabLayout;
    this.frgVanViewPager = frgVanViewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgVanBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout parameters and is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgVanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach. addView does it when asked, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.frg_van, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgVanBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.frg_van_tab_layout;
      TabLayout frgVanTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (frgVanTabLayout == null) {
        break missingId;
      }

      // The pager is searched for only after the tab layout was found. If both are missing, the
      // message names frg_van_tab_layout.
      id = R.id.frg_van_view_pager;
      ViewPager2 frgVanViewPager = ViewBindings.findChildViewById(rootView, id);
      if (frgVanViewPager == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new FrgVanBinding((LinearLayout) rootView, frgVanTabLayout, frgVanViewPager);
    }
    // id holds the lookup that returned null, so its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
