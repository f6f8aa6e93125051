/*
 * Binds the widget_nested_scroll_list layout, whose root is itself a RecyclerView, so no child
 * lookups are made. getRoot and widgetNestedScrollListView both return the view passed to bind.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.SWE.R;

public final class WidgetNestedScrollListBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView widgetNestedScrollListView;

  private WidgetNestedScrollListBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView widgetNestedScrollListView) {
    this.rootView = rootView;
    this.widgetNestedScrollListView = widgetNestedScrollListView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetNestedScrollListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetNestedScrollListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_nested_scroll_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetNestedScrollListBinding bind(@NonNull View rootView) {
    // An explicit check, since the annotation alone does not stop a null argument. Without it the
    // cast below would let null through and the binding would hold null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout root must be a RecyclerView; any other type throws ClassCastException here.
    RecyclerView widgetNestedScrollListView = (RecyclerView) rootView;

    return new WidgetNestedScrollListBinding((RecyclerView) rootView, widgetNestedScrollListView);
  }
}
