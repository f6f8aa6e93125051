/*
 * Gives typed access to the six child views of the camera screen layout. Both inflate methods end
 * in bind, which resolves every child once and passes them to the private constructor, so a
 * returned binding never holds a null field.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ActivityCameraScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton cameraClose;

  @NonNull
  public final ImageButton cameraMakePhoto;

  @NonNull
  public final FrameLayout cameraScreenContainer;

  @NonNull
  public final ImageButton cameraSwitch;

  @NonNull
  public final FrameLayout fullscreenContent;

  @NonNull
  public final LinearLayout leftPane;

  private ActivityCameraScreenBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton cameraClose, @NonNull ImageButton cameraMakePhoto,
      @NonNull FrameLayout cameraScreenContainer, @NonNull ImageButton cameraSwitch,
      @NonNull FrameLayout fullscreenContent, @NonNull LinearLayout leftPane) {
    this.rootView = rootView;
    this.cameraClose = cameraClose;
    this.cameraMakePhoto = cameraMakePhoto;
    this.cameraScreenContainer = cameraScreenContainer;
    this.cameraSwitch = cameraSwitch;
    this.fullscreenContent = fullscreenContent;
    this.leftPane = leftPane;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given layout parameters
    // by any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so bind always receives the layout's own root; with
    // attachment the inflater would return the parent instead. The parent still supplies layout
    // parameters for the root.
    View root = inflater.inflate(R.layout.activity_camera_screen, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraScreenBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing required view.
    int id;
    // Lookups run in a fixed order and id is set before each one, so if both camera_switch and
    // leftPane were absent the message would name camera_switch.
    missingId: {
      id = R.id.camera_close;
      ImageButton cameraClose = ViewBindings.findChildViewById(rootView, id);
      if (cameraClose == null) {
        break missingId;
      }

      id = R.id.camera_make_photo;
      ImageButton cameraMakePhoto = ViewBindings.findChildViewById(rootView, id);
      if (cameraMakePhoto == null) {
        break missingId;
      }

      id = R.id.camera_screen_container;
      FrameLayout cameraScreenContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraScreenContainer == null) {
        break missingId;
      }

      id = R.id.camera_switch;
      ImageButton cameraSwitch = ViewBindings.findChildViewById(rootView, id);
      if (cameraSwitch == null) {
        break missingId;
      }

      id = R.id.fullscreen_content;
      FrameLayout fullscreenContent = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContent == null) {
        break missingId;
      }

      id = R.id.leftPane;
      LinearLayout leftPane = ViewBindings.findChildViewById(rootView, id);
      if (leftPane == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout; any other type fails this cast with
      // ClassCastException.
      return new ActivityCameraScreenBinding((LinearLayout) rootView, cameraClose, cameraMakePhoto,
          cameraScreenContainer, cameraSwitch, fullscreenContent, leftPane);
    }
    // Converts the integer ID into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
