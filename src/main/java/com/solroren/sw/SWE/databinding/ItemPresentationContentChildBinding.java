/*
 * Maps the item_presentation_content_child layout onto typed fields: a ConstraintLayout root with
 * one ImageView and two TextViews. inflate builds the tree and bind turns it into an instance, so
 * every path ends in bind. bind looks up the three children in a fixed order, and the first one
 * that is absent stops the lookup and is named in the exception.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * All four fields are final and set once by the private constructor, and bind reaches that
 * constructor only when every lookup has found a view.
 */
public final class ItemPresentationContentChildBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivTypeContent;

  @NonNull
  public final TextView tvContentData;

  @NonNull
  public final TextView tvContentName;

  private ItemPresentationContentChildBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivTypeContent, @NonNull TextView tvContentData,
      @NonNull TextView tvContentName) {
    this.rootView = rootView;
    this.ivTypeContent = ivTypeContent;
    this.tvContentData = tvContentData;
    this.tvContentName = tvContentName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPresentationContentChildBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload has no parent, so the root keeps whatever layout params the layout XML alone
    // gives it and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPresentationContentChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater keeps the returned view the layout root instead of the parent.
    // The manual addView then attaches it only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_presentation_content_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPresentationContentChildBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in the order ivTypeContent, tvContentData, tvContentName, so if both the image
      // and the data view are missing, only ivTypeContent is reported.
      id = R.id.ivTypeContent;
      ImageView ivTypeContent = ViewBindings.findChildViewById(rootView, id);
      if (ivTypeContent == null) {
        break missingId;
      }

      id = R.id.tvContentData;
      TextView tvContentData = ViewBindings.findChildViewById(rootView, id);
      if (tvContentData == null) {
        break missingId;
      }

      id = R.id.tvContentName;
      TextView tvContentName = ViewBindings.findChildViewById(rootView, id);
      if (tvContentName == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new ItemPresentationContentChildBinding((ConstraintLayout) rootView, ivTypeContent,
          tvContentData, tvContentName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
