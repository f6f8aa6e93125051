/*
 * Holds the fragment_camera_new layout's RelativeLayout root together with its ImageButton and
 * AutoFitTextureView preview. Either inflate overload inflates the layout and passes the root to
 * bind. bind finds both children by id and throws, naming the first one that is missing. The
 * private constructor leaves bind as the only way to build an instance.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.camera.AutoFitTextureView;

public final class FragmentCameraNewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton cameraMakePhoto;

  @NonNull
  public final AutoFitTextureView cameraPreview;

  private FragmentCameraNewBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton cameraMakePhoto, @NonNull AutoFitTextureView cameraPreview) {
    this.rootView = rootView;
    this.cameraMakePhoto = cameraMakePhoto;
    this.cameraPreview = cameraPreview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching happens below, so a null parent is fine
    // unless attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_camera_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraNewBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.camera_make_photo;
      ImageButton cameraMakePhoto = ViewBindings.findChildViewById(rootView, id);
      if (cameraMakePhoto == null) {
        break missingId;
      }

      id = R.id.camera_preview;
      AutoFitTextureView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      return new FragmentCameraNewBinding((RelativeLayout) rootView, cameraMakePhoto,
          cameraPreview);
    }
    // id holds whichever lookup failed when the break jumped here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
