/*
 * Gives the preview screen typed fields for its image views, add button, empty-state layout, photo
 * content frame and an included toolbar. Both inflate methods end in bind. bind checks six
 * children in order and then takes the root itself as a second ConstraintLayout. Last, it finds
 * the toolbar view and wraps it in its own FullScreenToolbarBinding, so the nested binding is
 * built only after the other checks pass.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;

public final class ActivityPreviewBinding implements ViewBinding {
  /**
   * Named root because the public field rootView already uses that name; getRoot returns this one.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView addImage;

  @NonNull
  public final AppCompatButton btnAddImage;

  @NonNull
  public final ImageView content;

  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final LinearLayout llNoItemState;

  @NonNull
  public final FrameLayout llPhotoContent;

  /**
   * Refers to the same object as root, since bind fills both from the one root view passed in.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A nested binding over the toolbar view rather than the view itself; callers reach the toolbar
   * through it.
   */
  @NonNull
  public final FullScreenToolbarBinding toolbar;

  private ActivityPreviewBinding(@NonNull ConstraintLayout root, @NonNull ImageView addImage,
      @NonNull AppCompatButton btnAddImage, @NonNull ImageView content,
      @NonNull ImageView ivSelected, @NonNull LinearLayout llNoItemState,
      @NonNull FrameLayout llPhotoContent, @NonNull ConstraintLayout rootView,
      @NonNull FullScreenToolbarBinding toolbar) {
    this.root = root;
    this.addImage = addImage;
    this.btnAddImage = btnAddImage;
    this.content = content;
    this.ivSelected = ivSelected;
    this.llNoItemState = llNoItemState;
    this.llPhotoContent = llPhotoContent;
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done below so that bind gets the layout
    // root, not the parent.
    View root = inflater.inflate(R.layout.activity_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // With both addImage and toolbar missing, addImage is checked first, so it is the id named in
    // the error.
    missingId: {
      id = R.id.addImage;
      ImageView addImage = ViewBindings.findChildViewById(rootView, id);
      if (addImage == null) {
        break missingId;
      }

      id = R.id.btnAddImage;
      AppCompatButton btnAddImage = ViewBindings.findChildViewById(rootView, id);
      if (btnAddImage == null) {
        break missingId;
      }

      id = R.id.content;
      ImageView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.ivSelected;
      ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.llNoItemState;
      LinearLayout llNoItemState = ViewBindings.findChildViewById(rootView, id);
      if (llNoItemState == null) {
        break missingId;
      }

      id = R.id.llPhotoContent;
      FrameLayout llPhotoContent = ViewBindings.findChildViewById(rootView, id);
      if (llPhotoContent == null) {
        break missingId;
      }

      // The child lookup never matches the root, so the root is taken by cast instead. A root of
      // another type throws ClassCastException here, before the toolbar lookup runs.
      ConstraintLayout rootView1 = (ConstraintLayout) rootView;

      id = R.id.toolbar;
      // Looked up as a plain View; only its presence is checked here before it is passed to
      // FullScreenToolbarBinding.bind.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      FullScreenToolbarBinding binding_toolbar = FullScreenToolbarBinding.bind(toolbar);

      // The root is passed twice, once cast again and once as rootView1, so root and rootView hold
      // the same view object.
      return new ActivityPreviewBinding((ConstraintLayout) rootView, addImage, btnAddImage, content,
          ivSelected, llNoItemState, llPhotoContent, rootView1, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
