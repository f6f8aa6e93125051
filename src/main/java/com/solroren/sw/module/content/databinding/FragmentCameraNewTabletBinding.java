/*
 * Binds the fragment_camera_new_tablet layout, whose only required child is the AutoFitTextureView
 * preview under a RelativeLayout root. With one child to check, bind tests it directly and throws
 * at once, with no labelled block. Both inflate overloads reach the same bind.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.camera.AutoFitTextureView;

public final class FragmentCameraNewTabletBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AutoFitTextureView cameraPreview;

  private FragmentCameraNewTabletBinding(@NonNull RelativeLayout rootView,
      @NonNull AutoFitTextureView cameraPreview) {
    this.rootView = rootView;
    this.cameraPreview = cameraPreview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraNewTabletBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraNewTabletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true, parent must be non-null, because addView is called on it below.
    View root = inflater.inflate(R.layout.fragment_camera_new_tablet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraNewTabletBinding bind(@NonNull View rootView) {
    int id = R.id.camera_preview;
    AutoFitTextureView cameraPreview = ViewBindings.findChildViewById(rootView, id);
    if (cameraPreview == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new FragmentCameraNewTabletBinding((RelativeLayout) rootView, cameraPreview);
  }
}
