/*
 * Inflates or wraps the item_upl_list_row layout and binds its one ImageView and four TextViews to
 * public final fields, with the LinearLayout root kept private. Both inflate overloads reach bind,
 * which checks each id in turn. It either builds the binding through the private constructor or
 * throws a NullPointerException naming the first id not found.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemUplListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemUplListRowColumnName;

  @NonNull
  public final ImageView itemUplListRowImage;

  @NonNull
  public final TextView itemUplListRowMax;

  @NonNull
  public final TextView itemUplListRowMin;

  @NonNull
  public final TextView itemUplListRowQuantity;

  private ItemUplListRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemUplListRowColumnName, @NonNull ImageView itemUplListRowImage,
      @NonNull TextView itemUplListRowMax, @NonNull TextView itemUplListRowMin,
      @NonNull TextView itemUplListRowQuantity) {
    this.rootView = rootView;
    this.itemUplListRowColumnName = itemUplListRowColumnName;
    this.itemUplListRowImage = itemUplListRowImage;
    this.itemUplListRowMax = itemUplListRowMax;
    this.itemUplListRowMin = itemUplListRowMin;
    this.itemUplListRowQuantity = itemUplListRowQuantity;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Narrowed to LinearLayout, so callers can use LinearLayout methods on the row without
    // casting.
    return rootView;
  }

  @NonNull
  public static ItemUplListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUplListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Forcing attachToRoot to false leaves the adding to the caller's flag; the parent only
    // supplies layout parameters.
    View root = inflater.inflate(R.layout.item_upl_list_row, parent, false);
    // With attachToParent true and a null parent, addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUplListRowBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception.
    int id;
    // Leaving this block by break skips the constructor call and falls through to the exception
    // below.
    missingId: {
      id = R.id.item_upl_list_row_column_name;
      TextView itemUplListRowColumnName = ViewBindings.findChildViewById(rootView, id);
      if (itemUplListRowColumnName == null) {
        break missingId;
      }

      id = R.id.item_upl_list_row_image;
      ImageView itemUplListRowImage = ViewBindings.findChildViewById(rootView, id);
      if (itemUplListRowImage == null) {
        break missingId;
      }

      id = R.id.item_upl_list_row_max;
      TextView itemUplListRowMax = ViewBindings.findChildViewById(rootView, id);
      // If both max and min are absent, the message names only item_upl_list_row_max, since its
      // check runs first.
      if (itemUplListRowMax == null) {
        break missingId;
      }

      id = R.id.item_upl_list_row_min;
      TextView itemUplListRowMin = ViewBindings.findChildViewById(rootView, id);
      if (itemUplListRowMin == null) {
        break missingId;
      }

      id = R.id.item_upl_list_row_quantity;
      TextView itemUplListRowQuantity = ViewBindings.findChildViewById(rootView, id);
      if (itemUplListRowQuantity == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException at this cast, after every
      // child was found.
      return new ItemUplListRowBinding((LinearLayout) rootView, itemUplListRowColumnName,
          itemUplListRowImage, itemUplListRowMax, itemUplListRowMin, itemUplListRowQuantity);
    }
    // id still holds the value set just before the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
