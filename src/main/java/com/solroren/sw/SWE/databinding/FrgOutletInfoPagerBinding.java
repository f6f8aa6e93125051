/*
 * Binds the R.layout.frg_outlet_info_pager layout, a LinearLayout root holding a TabLayout and a
 * ViewPager, into an object with one public final field per view. inflate creates the layout and
 * hands it to bind. bind looks up both views under the root and throws a NullPointerException
 * naming the first id it cannot find, so a returned binding never holds null.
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

public final class FrgOutletInfoPagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabLayout actOutletsInfoTabLayout;

  @NonNull
  public final ViewPager actOutletsInfoViewPager;

  private FrgOutletInfoPagerBinding(@NonNull LinearLayout rootView,
      @NonNull TabLayout actOutletsInfoTabLayout, @NonNull ViewPager actOutletsInfoViewPager) {
    this.rootView = rootView;
    this.actOutletsInfoTabLayout = actOutletsInfoTabLayout;
    this.actOutletsInfoViewPager = actOutletsInfoViewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOutletInfoPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOutletInfoPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with parent but not attached, so layout parameters come from parent. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.frg_outlet_info_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOutletInfoPagerBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block and is reported by its resource name.
    int id;
    // Only two checks are made. If the tab layout id is missing, the pager is never looked up, so
    // a layout lacking both views reports only act_outlets_info_tab_layout.
    missingId: {
      id = R.id.act_outlets_info_tab_layout;
      TabLayout actOutletsInfoTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (actOutletsInfoTabLayout == null) {
        break missingId;
      }

      id = R.id.act_outlets_info_view_pager;
      ViewPager actOutletsInfoViewPager = ViewBindings.findChildViewById(rootView, id);
      if (actOutletsInfoViewPager == null) {
        break missingId;
      }

      return new FrgOutletInfoPagerBinding((LinearLayout) rootView, actOutletsInfoTabLayout,
          actOutletsInfoViewPager);
    }
    // id still holds the lookup that failed, and getResourceName renders it as the package
    // followed by :id/ and the entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
