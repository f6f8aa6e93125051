/*
 * Binds the activity_camera_screen layout. inflate builds the view tree, and bind looks up six
 * child views (three image buttons, two frame layouts and a linear left pane) and wraps them with
 * the LinearLayout root. Lookups run in field order, and the first missing view ends the search
 * with a NullPointerException naming its ID, so the views after it are not checked.
 */
package com.solroren.sw.module.content.databinding;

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

import com.solroren.sw.module.content.R;

public final class ActivityCameraScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every view field is final and non-null once bind returns, because bind throws before
   * constructing when any view is missing.
   */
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
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching. Adding to parent happens only when attachToParent is true, and
    // then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_camera_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraScreenBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup, so after a break it names the view that was not found. The
    // order here decides which missing view is reported first.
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

      // The cast requires the layout root to be a LinearLayout, otherwise a ClassCastException is
      // thrown instead of a binding being returned.
      return new ActivityCameraScreenBinding((LinearLayout) rootView, cameraClose, cameraMakePhoto,
          cameraScreenContainer, cameraSwitch, fullscreenContent, leftPane);
    }
    // Resolves the numeric ID to its resource name so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
