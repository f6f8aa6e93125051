/*
 * Binds the frg_file_content_delivery layout: a RelativeLayout root with a Material TabLayout and
 * an androidx ViewPager. Both inflate overloads end in bind. bind finds the two children in order,
 * tab layout first, and either builds the holder or throws, naming the first one missing. The
 * constructor is private, so bind is the only way to get an instance.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.module.content.R;

public final class FrgFileContentDeliveryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TabLayout frgFileContentDeliveryTabLayout;

  @NonNull
  public final ViewPager frgFileContentDeliveryViewpager;

  private FrgFileContentDeliveryBinding(@NonNull RelativeLayout rootView,
      @NonNull TabLayout frgFileContentDeliveryTabLayout,
      @NonNull ViewPager frgFileContentDeliveryViewpager) {
    this.rootView = rootView;
    this.frgFileContentDeliveryTabLayout = frgFileContentDeliveryTabLayout;
    this.frgFileContentDeliveryViewpager = frgFileContentDeliveryViewpager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgFileContentDeliveryBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not resolved, and the caller must
    // attach getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgFileContentDeliveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true, parent must be non-null, because addView is called on it; with
    // false, the caller adds getRoot to a parent itself.
    View root = inflater.inflate(R.layout.frg_file_content_delivery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgFileContentDeliveryBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.frg_file_content_delivery_tab_layout;
      TabLayout frgFileContentDeliveryTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (frgFileContentDeliveryTabLayout == null) {
        break missingId;
      }

      id = R.id.frg_file_content_delivery_viewpager;
      ViewPager frgFileContentDeliveryViewpager = ViewBindings.findChildViewById(rootView, id);
      if (frgFileContentDeliveryViewpager == null) {
        break missingId;
      }

      return new FrgFileContentDeliveryBinding((RelativeLayout) rootView,
          frgFileContentDeliveryTabLayout, frgFileContentDeliveryViewpager);
    }
    // This is reached only through a break, so id is either the tab layout's id or the view
    // pager's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
