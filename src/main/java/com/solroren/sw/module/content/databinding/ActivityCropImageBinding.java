/*
 * Holds typed references to the views of the crop-image layout, so callers reach them without
 * doing their own id lookups. Both inflate methods inflate the layout and end in bind. Callers can
 * also pass a root they inflated elsewhere straight to bind. bind resolves six required children
 * in a fixed order and builds the immutable holder only when every one is present; otherwise it
 * throws, naming the first id it could not find.
 */
package com.solroren.sw.module.content.databinding;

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

import com.solroren.sw.module.content.R;
import com.theartofdev.edmodo.cropper.CropImageView;

public final class ActivityCropImageBinding implements ViewBinding {
  /**
   * Root of the inflated layout, reachable only through getRoot; bind casts the incoming root to
   * ConstraintLayout to fill it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cropImageButtonCancel;

  @NonNull
  public final ImageView cropImageButtonCrop;

  /**
   * Cropping widget type from the imported cropper library, found under the id cropImageView.
   */
  @NonNull
  public final CropImageView cropImageView;

  @NonNull
  public final ConstraintLayout imCropBottom;

  @NonNull
  public final TextView imCropTitle;

  @NonNull
  public final ConstraintLayout imCropTop;

  private ActivityCropImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cropImageButtonCancel, @NonNull ImageView cropImageButtonCrop,
      @NonNull CropImageView cropImageView, @NonNull ConstraintLayout imCropBottom,
      @NonNull TextView imCropTitle, @NonNull ConstraintLayout imCropTop) {
    this.rootView = rootView;
    this.cropImageButtonCancel = cropImageButtonCancel;
    this.cropImageButtonCrop = cropImageButtonCrop;
    this.cropImageView = cropImageView;
    this.imCropBottom = imCropBottom;
    this.imCropTitle = imCropTitle;
    this.imCropTop = imCropTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCropImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCropImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // done by hand below so that bind receives this layout's own root and not the parent.
    View root = inflater.inflate(R.layout.activity_crop_image, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCropImageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup searches the root's descendants, never the root itself. The order of the checks
    // decides which id is reported: with both buttons absent, the message names
    // cropImageButtonCancel.
    missingId: {
      id = R.id.cropImageButtonCancel;
      ImageView cropImageButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (cropImageButtonCancel == null) {
        break missingId;
      }

      id = R.id.cropImageButtonCrop;
      ImageView cropImageButtonCrop = ViewBindings.findChildViewById(rootView, id);
      if (cropImageButtonCrop == null) {
        break missingId;
      }

      id = R.id.cropImageView;
      CropImageView cropImageView = ViewBindings.findChildViewById(rootView, id);
      if (cropImageView == null) {
        break missingId;
      }

      id = R.id.imCropBottom;
      ConstraintLayout imCropBottom = ViewBindings.findChildViewById(rootView, id);
      if (imCropBottom == null) {
        break missingId;
      }

      id = R.id.imCropTitle;
      TextView imCropTitle = ViewBindings.findChildViewById(rootView, id);
      if (imCropTitle == null) {
        break missingId;
      }

      id = R.id.imCropTop;
      ConstraintLayout imCropTop = ViewBindings.findChildViewById(rootView, id);
      if (imCropTop == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even after all
      // six children were found.
      return new ActivityCropImageBinding((ConstraintLayout) rootView, cropImageButtonCancel,
          cropImageButtonCrop, cropImageView, imCropBottom, imCropTitle, imCropTop);
    }
    // getResourceName turns the numeric id into its full resource name for the message; this runs
    // only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
