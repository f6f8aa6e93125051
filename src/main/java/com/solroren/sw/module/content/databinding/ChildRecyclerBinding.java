/*
 * Gives typed access to the root ConstraintLayout and the four ImageViews of the child_recycler
 * layout. Both inflate overloads end in bind, which looks up each required id in a fixed order and
 * either builds the holder or throws naming the first id it could not find. The holder keeps only
 * these final references.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;

public final class ChildRecyclerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageOverlay;

  @NonNull
  public final ImageView ivCamera;

  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final ImageView placeholder;

  private ChildRecyclerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageOverlay, @NonNull ImageView ivCamera,
      @NonNull ImageView ivSelected, @NonNull ImageView placeholder) {
    this.rootView = rootView;
    this.imageOverlay = imageOverlay;
    this.ivCamera = ivCamera;
    this.ivSelected = ivSelected;
    this.placeholder = placeholder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChildRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root is inflated without layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChildRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies layout params and inflate returns
    // the layout's own root; attaching is done separately below.
    View root = inflater.inflate(R.layout.child_recycler, parent, false);
    // attachToParent true with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChildRecyclerBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so breaking out of this labeled block leaves the
    // missing id in it for the message below.
    missingId: {
      id = R.id.imageOverlay;
      ImageView imageOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imageOverlay == null) {
        break missingId;
      }

      id = R.id.ivCamera;
      ImageView ivCamera = ViewBindings.findChildViewById(rootView, id);
      if (ivCamera == null) {
        break missingId;
      }

      id = R.id.ivSelected;
      ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.placeholder;
      ImageView placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      return new ChildRecyclerBinding((ConstraintLayout) rootView, imageOverlay, ivCamera,
          ivSelected, placeholder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
