/*
 * Holds the content_view layout: a LinearLayout root with a ViewPager, a Material TabLayout, a
 * FrameLayout header and a TextView. Inflation always goes through bind, which checks the four ids
 * in order and throws with the first missing id's resource name, so no caller ever sees a holder
 * with absent views.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.module.content.R;

public final class ContentViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager contentPager;

  @NonNull
  public final TabLayout contentTabLayout;

  @NonNull
  public final FrameLayout timerHeader;

  @NonNull
  public final TextView timerInfo;

  private ContentViewBinding(@NonNull LinearLayout rootView, @NonNull ViewPager contentPager,
      @NonNull TabLayout contentTabLayout, @NonNull FrameLayout timerHeader,
      @NonNull TextView timerInfo) {
    this.rootView = rootView;
    this.contentPager = contentPager;
    this.contentTabLayout = contentTabLayout;
    this.timerHeader = timerHeader;
    this.timerInfo = timerInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentViewBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the LinearLayout root itself even when a parent is
    // passed, which bind needs for its cast.
    View root = inflater.inflate(R.layout.content_view, parent, false);
    // Attaching afterwards requires parent to be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentViewBinding bind(@NonNull View rootView) {
    int id;
    // Order is pager, tab layout, timer header, timer info; with both timer views absent the
    // message names timer_header.
    missingId: {
      id = R.id.content_pager;
      ViewPager contentPager = ViewBindings.findChildViewById(rootView, id);
      if (contentPager == null) {
        break missingId;
      }

      id = R.id.content_tab_layout;
      TabLayout contentTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentTabLayout == null) {
        break missingId;
      }

      id = R.id.timer_header;
      FrameLayout timerHeader = ViewBindings.findChildViewById(rootView, id);
      if (timerHeader == null) {
        break missingId;
      }

      id = R.id.timer_info;
      TextView timerInfo = ViewBindings.findChildViewById(rootView, id);
      if (timerInfo == null) {
        break missingId;
      }

      // ClassCastException results if rootView is not a LinearLayout.
      return new ContentViewBinding((LinearLayout) rootView, contentPager, contentTabLayout,
          timerHeader, timerInfo);
    }
    // Resolved to package:id/name form only on this failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
