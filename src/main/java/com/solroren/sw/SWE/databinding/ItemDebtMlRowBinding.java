/*
 * Gives typed access to the views of a debt row layout rooted in a RelativeLayout: a FrameLayout
 * container, a value TextView, two ImageViews and a CheckBox. inflate creates the view and calls
 * bind. bind looks up each child in a fixed order, stops at the first one missing and reports its
 * resource name. The root itself is exposed twice, through getRoot and as itemDebtMlRowContainer.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemDebtMlRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout container;

  /**
   * Holds the same RelativeLayout object that getRoot returns.
   */
  @NonNull
  public final RelativeLayout itemDebtMlRowContainer;

  @NonNull
  public final TextView itemDebtMlRowDebtValue;

  @NonNull
  public final ImageView itemDebtMlRowExpandImage;

  @NonNull
  public final CheckBox itemDebtMlRowMultiselect;

  @NonNull
  public final ImageView itemDebtMlRowPayImage;

  private ItemDebtMlRowBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout container,
      @NonNull RelativeLayout itemDebtMlRowContainer, @NonNull TextView itemDebtMlRowDebtValue,
      @NonNull ImageView itemDebtMlRowExpandImage, @NonNull CheckBox itemDebtMlRowMultiselect,
      @NonNull ImageView itemDebtMlRowPayImage) {
    this.rootView = rootView;
    this.container = container;
    this.itemDebtMlRowContainer = itemDebtMlRowContainer;
    this.itemDebtMlRowDebtValue = itemDebtMlRowDebtValue;
    this.itemDebtMlRowExpandImage = itemDebtMlRowExpandImage;
    this.itemDebtMlRowMultiselect = itemDebtMlRowMultiselect;
    this.itemDebtMlRowPayImage = itemDebtMlRowPayImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDebtMlRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDebtMlRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so root is the layout's own RelativeLayout. With attachToParent true it
    // is added to parent by hand, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_debt_ml_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDebtMlRowBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // Taken from the root by a cast rather than a child lookup, so it has no null check. A root
      // that is not a RelativeLayout throws ClassCastException here, before the later children are
      // checked.
      RelativeLayout itemDebtMlRowContainer = (RelativeLayout) rootView;

      id = R.id.item_debt_ml_row_debt_value;
      TextView itemDebtMlRowDebtValue = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtMlRowDebtValue == null) {
        break missingId;
      }

      id = R.id.item_debt_ml_row_expand_image;
      ImageView itemDebtMlRowExpandImage = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtMlRowExpandImage == null) {
        break missingId;
      }

      // Example: with the container, value and expand image present but no multiselect CheckBox,
      // id is R.id.item_debt_ml_row_multiselect at the break and the pay image is never searched
      // for.
      id = R.id.item_debt_ml_row_multiselect;
      CheckBox itemDebtMlRowMultiselect = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtMlRowMultiselect == null) {
        break missingId;
      }

      id = R.id.item_debt_ml_row_pay_image;
      ImageView itemDebtMlRowPayImage = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtMlRowPayImage == null) {
        break missingId;
      }

      // Passes the root twice, once as rootView and once as itemDebtMlRowContainer.
      return new ItemDebtMlRowBinding((RelativeLayout) rootView, container,
          itemDebtMlRowContainer, itemDebtMlRowDebtValue, itemDebtMlRowExpandImage,
          itemDebtMlRowMultiselect, itemDebtMlRowPayImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
