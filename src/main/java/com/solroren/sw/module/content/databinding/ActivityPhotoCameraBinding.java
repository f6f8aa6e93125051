/*
 * Gives the photo camera screen typed access to nineteen views below the root. These include the
 * CameraX PreviewView, a capture button, a focus ring, zoom and exposure seek bars, four
 * Guidelines, a grid overlay and several preview image views. inflate builds the layout and hands
 * its root to bind, and bind can also take a root inflated elsewhere. bind checks every id in
 * declaration order and builds the object only when all nineteen exist, so a returned holder never
 * has a null field. A layout missing any of them makes bind throw instead.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.camera.AlignmentImageViewTopBottom;
import com.solroren.sw.module.content.camera.AlignmentStartEndImageView;
import com.solroren.sw.module.content.photo_puzzle_content.widgets.ui.GridGuidelineView;

public final class ActivityPhotoCameraBinding implements ViewBinding {
  /**
   * Layout root; getRoot returns it typed as ConstraintLayout, which bind enforces with a cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bottomInvisiblePreview;

  /**
   * Custom image view type from the camera package; the lookup in bind requires the view with this
   * id to be of exactly this class or a subclass.
   */
  @NonNull
  public final AlignmentImageViewTopBottom bottomPreviewPicture;

  @NonNull
  public final ImageView captureButton;

  /**
   * A nested ConstraintLayout found by id, separate from the root held in rootView.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final SeekBar exposureSeekBar;

  @NonNull
  public final ImageView focusRing;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final GridGuidelineView gridGuideline;

  /**
   * Guidelines are views too, so each of the four is looked up and required like any other child;
   * dropping one from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final AlignmentStartEndImageView leftPreviewImage;

  @NonNull
  public final AlignmentStartEndImageView rightPreviewImage;

  @NonNull
  public final ImageView topInvisiblePreview;

  @NonNull
  public final AlignmentImageViewTopBottom topPreviewPicture;

  /**
   * CameraX preview surface, found under the id view_finder, whose form differs from this field's
   * name.
   */
  @NonNull
  public final PreviewView viewFinder;

  @NonNull
  public final ConstraintLayout zoomContainer;

  @NonNull
  public final SeekBar zoomSeekBar;

  /**
   * Private, so instances come only from bind, after every argument has been checked against null.
   */
  private ActivityPhotoCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bottomInvisiblePreview,
      @NonNull AlignmentImageViewTopBottom bottomPreviewPicture, @NonNull ImageView captureButton,
      @NonNull ConstraintLayout container, @NonNull SeekBar exposureSeekBar,
      @NonNull ImageView focusRing, @NonNull FrameLayout frame,
      @NonNull GridGuidelineView gridGuideline, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineStart,
      @NonNull Guideline guidelineTop, @NonNull AlignmentStartEndImageView leftPreviewImage,
      @NonNull AlignmentStartEndImageView rightPreviewImage,
      @NonNull ImageView topInvisiblePreview, @NonNull AlignmentImageViewTopBottom topPreviewPicture,
      @NonNull PreviewView viewFinder, @NonNull ConstraintLayout zoomContainer,
      @NonNull SeekBar zoomSeekBar) {
    this.rootView = rootView;
    this.bottomInvisiblePreview = bottomInvisiblePreview;
    this.bottomPreviewPicture = bottomPreviewPicture;
    this.captureButton = captureButton;
    this.container = container;
    this.exposureSeekBar = exposureSeekBar;
    this.focusRing = focusRing;
    this.frame = frame;
    this.gridGuideline = gridGuideline;
    this.guidelineBottom = guidelineBottom;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.guidelineTop = guidelineTop;
    this.leftPreviewImage = leftPreviewImage;
    this.rightPreviewImage = rightPreviewImage;
    this.topInvisiblePreview = topInvisiblePreview;
    this.topPreviewPicture = topPreviewPicture;
    this.viewFinder = viewFinder;
    this.zoomContainer = zoomContainer;
    this.zoomSeekBar = zoomSeekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotoCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotoCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens separately below so that bind
    // is handed this layout's root, not the parent.
    View root = inflater.inflate(R.layout.activity_photo_camera, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotoCameraBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Checks stop at the first missing view. If focusRing and zoomSeekBar were both absent,
    // focusRing is checked first, so the message names it and zoomSeekBar is never looked up.
    missingId: {
      id = R.id.bottomInvisiblePreview;
      ImageView bottomInvisiblePreview = ViewBindings.findChildViewById(rootView, id);
      if (bottomInvisiblePreview == null) {
        break missingId;
      }

      id = R.id.bottomPreviewPicture;
      // The generic lookup casts to the declared type. A view with this id but an unrelated class
      // fails with ClassCastException rather than with the missing-view message.
      AlignmentImageViewTopBottom bottomPreviewPicture = ViewBindings.findChildViewById(rootView, id);
      if (bottomPreviewPicture == null) {
        break missingId;
      }

      // The layout id is capture_button, not the field's camel-case name; the error message would
      // show that form.
      id = R.id.capture_button;
      ImageView captureButton = ViewBindings.findChildViewById(rootView, id);
      if (captureButton == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so this finds the nested container and
      // never matches the root itself.
      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.exposureSeekBar;
      SeekBar exposureSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (exposureSeekBar == null) {
        break missingId;
      }

      id = R.id.focusRing;
      ImageView focusRing = ViewBindings.findChildViewById(rootView, id);
      if (focusRing == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.gridGuideline;
      // Grid overlay view type from the photo puzzle widgets package, required like the rest.
      GridGuidelineView gridGuideline = ViewBindings.findChildViewById(rootView, id);
      if (gridGuideline == null) {
        break missingId;
      }

      id = R.id.guidelineBottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.guidelineEnd;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guidelineStart;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.guidelineTop;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.leftPreviewImage;
      AlignmentStartEndImageView leftPreviewImage = ViewBindings.findChildViewById(rootView, id);
      if (leftPreviewImage == null) {
        break missingId;
      }

      id = R.id.rightPreviewImage;
      AlignmentStartEndImageView rightPreviewImage = ViewBindings.findChildViewById(rootView, id);
      if (rightPreviewImage == null) {
        break missingId;
      }

      id = R.id.topInvisiblePreview;
      ImageView topInvisiblePreview = ViewBindings.findChildViewById(rootView, id);
      if (topInvisiblePreview == null) {
        break missingId;
      }

      id = R.id.topPreviewPicture;
      AlignmentImageViewTopBottom topPreviewPicture = ViewBindings.findChildViewById(rootView, id);
      if (topPreviewPicture == null) {
        break missingId;
      }

      // Like capture_button, this id uses the snake_case form view_finder while the field is
      // viewFinder.
      id = R.id.view_finder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      id = R.id.zoomContainer;
      ConstraintLayout zoomContainer = ViewBindings.findChildViewById(rootView, id);
      if (zoomContainer == null) {
        break missingId;
      }

      id = R.id.zoomSeekBar;
      SeekBar zoomSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (zoomSeekBar == null) {
        break missingId;
      }

      // The root cast happens only after all nineteen children were found; a root that is not a
      // ConstraintLayout still throws here.
      return new ActivityPhotoCameraBinding((ConstraintLayout) rootView, bottomInvisiblePreview,
          bottomPreviewPicture, captureButton, container, exposureSeekBar, focusRing, frame,
          gridGuideline, guidelineBottom, guidelineEnd, guidelineStart, guidelineTop,
          leftPreviewImage, rightPreviewImage, topInvisiblePreview, topPreviewPicture, viewFinder,
          zoomContainer, zoomSeekBar);
    }
    // Reached only through a break, with id holding the first missing view's id; getResourceName
    // turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
