/*
 * Binds the custom filter fragment layout, whose LinearLayout root is its only named view, to both
 * getRoot and customFilterFragmentViewHolder. bind takes the root as it is, with no child lookup,
 * so it never throws the missing-view message; it fails only on null or on a root of another
 * class.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.SWE.R;

public final class CustomFilterFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView, so any view added to it is added to the root.
   */
  @NonNull
  public final LinearLayout customFilterFragmentViewHolder;

  private CustomFilterFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout customFilterFragmentViewHolder) {
    this.rootView = rootView;
    this.customFilterFragmentViewHolder = customFilterFragmentViewHolder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomFilterFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomFilterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_filter_fragment, parent, false);
    // Requires a non-null parent when true. The view is added after inflation so that the returned
    // binding wraps the layout root, not parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomFilterFragmentBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout customFilterFragmentViewHolder = (LinearLayout) rootView;

    return new CustomFilterFragmentBinding((LinearLayout) rootView,
        customFilterFragmentViewHolder);
  }
}
