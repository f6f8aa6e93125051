/*
 * Wraps the full-screen photo layout, a FrameLayout whose single required child is a
 * TouchImageView. inflate builds the tree and defers to bind, which finds that child or throws a
 * NullPointerException naming its ID.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.widget.TouchImageView;

public final class FrgFullScreenPhotoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Never null once the binding exists, because bind refuses to construct one without it.
   */
  @NonNull
  public final TouchImageView photoSlideImageNew;

  private FrgFullScreenPhotoBinding(@NonNull FrameLayout rootView,
      @NonNull TouchImageView photoSlideImageNew) {
    this.rootView = rootView;
    this.photoSlideImageNew = photoSlideImageNew;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgFullScreenPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgFullScreenPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the layout root rather than the parent is what bind receives.
    // The parent, when given, only shapes layout parameters.
    View root = inflater.inflate(R.layout.frg_full_screen_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgFullScreenPhotoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.photo_slide_image_new;
      TouchImageView photoSlideImageNew = ViewBindings.findChildViewById(rootView, id);
      if (photoSlideImageNew == null) {
        break missingId;
      }

      // Casting after the lookup means a root that is not a FrameLayout fails with
      // ClassCastException.
      return new FrgFullScreenPhotoBinding((FrameLayout) rootView, photoSlideImageNew);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
