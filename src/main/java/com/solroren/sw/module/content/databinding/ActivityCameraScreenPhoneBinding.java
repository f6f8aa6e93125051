/*
 * Binds the activity_camera_screen_phone layout to the same six views, with the same IDs and
 * types, as the activity_camera_screen binding, so both layouts expose identical fields. inflate
 * builds the tree, and bind checks each ID in turn and wraps the views with the LinearLayout root.
 * If an ID cannot be found, bind throws a NullPointerException naming the first such ID.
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

public final class ActivityCameraScreenPhoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Fields are final and set only by the private constructor, which bind reaches only when all six
   * lookups succeed.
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

  private ActivityCameraScreenPhoneBinding(@NonNull LinearLayout rootView,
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
  public static ActivityCameraScreenPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraScreenPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching. addView below runs only when attachToParent is
    // true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_camera_screen_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraScreenPhoneBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Because id is set before every lookup, a break leaves it on the missing view, and the
    // lookups stop at the first view that is absent.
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

      // Requires the root view to be a LinearLayout, and any other root type throws
      // ClassCastException.
      return new ActivityCameraScreenPhoneBinding((LinearLayout) rootView, cameraClose,
          cameraMakePhoto, cameraScreenContainer, cameraSwitch, fullscreenContent, leftPane);
    }
    // The resource name of the missing ID, in package:type/name form, goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
