/*
 * Wraps the merchandising-standard layout, whose root is a LinearLayout holding a ViewPager and a
 * TabLayout, in an object with direct, typed references to both. Callers either inflate the layout
 * through one of the two inflate overloads or pass an already inflated root to bind. Both paths
 * end in bind, which resolves each child once and stores it in a final field, so later access
 * needs no further lookups.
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

public final class FrgMerchendisingStandardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager merchandisingStandardPager;

  @NonNull
  public final TabLayout merchandisingStandardTabs;

  private FrgMerchendisingStandardBinding(@NonNull LinearLayout rootView,
      @NonNull ViewPager merchandisingStandardPager,
      @NonNull TabLayout merchandisingStandardTabs) {
    this.rootView = rootView;
    this.merchandisingStandardPager = merchandisingStandardPager;
    this.merchandisingStandardTabs = merchandisingStandardTabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgMerchendisingStandardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgMerchendisingStandardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so the returned view is the layout root itself,
    // which bind needs. The parent only supplies layout parameters, and attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.frg_merchendising_standard, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgMerchendisingStandardBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.merchandising_standard_pager;
      ViewPager merchandisingStandardPager = ViewBindings.findChildViewById(rootView, id);
      if (merchandisingStandardPager == null) {
        break missingId;
      }

      id = R.id.merchandising_standard_tabs;
      TabLayout merchandisingStandardTabs = ViewBindings.findChildViewById(rootView, id);
      if (merchandisingStandardTabs == null) {
        break missingId;
      }

      return new FrgMerchendisingStandardBinding((LinearLayout) rootView, merchandisingStandardPager,
          merchandisingStandardTabs);
    }
    // If both children are missing, the pager's ID is reported because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
