/*
 * Holds typed references to the views of the simple_content_adapter layout, whose root is a
 * RelativeLayout. Inflation goes through inflate into bind, which checks seven child ids in order
 * and throws on the first absent one. The container field is the root itself rather than a
 * looked-up child. The binding keeps the same view objects the hierarchy uses, so writes through
 * its fields act on the displayed views.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;

public final class SimpleContentAdapterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView: bind fills it by casting the root, not by searching for an id.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView deactivateContent;

  @NonNull
  public final HorizontalScrollView horizontalScrollView;

  @NonNull
  public final RelativeLayout itemContainer;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final LinearLayout itemNameStatus;

  @NonNull
  public final TextView itemStatus;

  @NonNull
  public final RecyclerView photoMatrix;

  private SimpleContentAdapterBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull ImageView deactivateContent,
      @NonNull HorizontalScrollView horizontalScrollView, @NonNull RelativeLayout itemContainer,
      @NonNull TextView itemName, @NonNull LinearLayout itemNameStatus,
      @NonNull TextView itemStatus, @NonNull RecyclerView photoMatrix) {
    this.rootView = rootView;
    this.container = container;
    this.deactivateContent = deactivateContent;
    this.horizontalScrollView = horizontalScrollView;
    this.itemContainer = itemContainer;
    this.itemName = itemName;
    this.itemNameStatus = itemNameStatus;
    this.itemStatus = itemStatus;
    this.photoMatrix = photoMatrix;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleContentAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleContentAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout params. Attaching happens below when requested and then
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.simple_content_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleContentAdapterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The cast happens before any lookup, so a root that is not a RelativeLayout fails with
      // ClassCastException even when every child id is present. As a result, container and the
      // root given to the constructor are one view.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.deactivateContent;
      ImageView deactivateContent = ViewBindings.findChildViewById(rootView, id);
      if (deactivateContent == null) {
        break missingId;
      }

      id = R.id.horizontalScrollView;
      HorizontalScrollView horizontalScrollView = ViewBindings.findChildViewById(rootView, id);
      if (horizontalScrollView == null) {
        break missingId;
      }

      id = R.id.item_container;
      RelativeLayout itemContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemContainer == null) {
        break missingId;
      }

      // Suppose itemName is missing while deactivateContent, horizontalScrollView and
      // item_container were found. Then id still holds R.id.itemName when the break runs, and the
      // message names that id.
      id = R.id.itemName;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.item_name_status;
      LinearLayout itemNameStatus = ViewBindings.findChildViewById(rootView, id);
      if (itemNameStatus == null) {
        break missingId;
      }

      id = R.id.item_status;
      TextView itemStatus = ViewBindings.findChildViewById(rootView, id);
      if (itemStatus == null) {
        break missingId;
      }

      id = R.id.photo_matrix;
      RecyclerView photoMatrix = ViewBindings.findChildViewById(rootView, id);
      if (photoMatrix == null) {
        break missingId;
      }

      return new SimpleContentAdapterBinding((RelativeLayout) rootView, container,
          deactivateContent, horizontalScrollView, itemContainer, itemName, itemNameStatus,
          itemStatus, photoMatrix);
    }
    // Resolves the id left by the break into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
