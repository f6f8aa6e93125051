/*
 * Binds the distribution_container_frg layout: a FrameLayout root holding two FrameLayouts, one
 * for a list and one for item details, each paired with a LinearLayout holder. The binding only
 * gives typed access to these views. inflate creates the layout, and bind looks up the four IDs in
 * order. bind returns an instance only when every ID is found and otherwise throws a
 * NullPointerException with the missing ID's resource name.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DistributionContainerFrgBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout distributionItemDetailsContainer;

  @NonNull
  public final LinearLayout distributionItemDetailsHolder;

  @NonNull
  public final FrameLayout distributionListContainer;

  @NonNull
  public final LinearLayout distributionListHolder;

  private DistributionContainerFrgBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout distributionItemDetailsContainer,
      @NonNull LinearLayout distributionItemDetailsHolder,
      @NonNull FrameLayout distributionListContainer,
      @NonNull LinearLayout distributionListHolder) {
    this.rootView = rootView;
    this.distributionItemDetailsContainer = distributionItemDetailsContainer;
    this.distributionItemDetailsHolder = distributionItemDetailsHolder;
    this.distributionListContainer = distributionListContainer;
    this.distributionListHolder = distributionListHolder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the view is created unattached and without layout
   * parameters from a parent.
   */
  @NonNull
  public static DistributionContainerFrgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null; otherwise parent is only consulted for
   * layout parameters during inflation.
   */
  @NonNull
  public static DistributionContainerFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.distribution_container_frg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DistributionContainerFrgBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its ID.
    int id;
    // Lookup order is details container, details holder, list container, list holder; the first
    // null lookup leaves id at that view's ID and jumps past the return to the throw.
    missingId: {
      id = R.id.distribution_item_details_container;
      FrameLayout distributionItemDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (distributionItemDetailsContainer == null) {
        break missingId;
      }

      id = R.id.distribution_item_details_holder;
      LinearLayout distributionItemDetailsHolder = ViewBindings.findChildViewById(rootView, id);
      if (distributionItemDetailsHolder == null) {
        break missingId;
      }

      id = R.id.distribution_list_container;
      FrameLayout distributionListContainer = ViewBindings.findChildViewById(rootView, id);
      if (distributionListContainer == null) {
        break missingId;
      }

      id = R.id.distribution_list_holder;
      LinearLayout distributionListHolder = ViewBindings.findChildViewById(rootView, id);
      if (distributionListHolder == null) {
        break missingId;
      }

      // Casting the root to FrameLayout comes after all lookups, so a wrong root type with all
      // children present throws ClassCastException here rather than NullPointerException.
      return new DistributionContainerFrgBinding((FrameLayout) rootView,
          distributionItemDetailsContainer, distributionItemDetailsHolder,
          distributionListContainer, distributionListHolder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
