/*
 * Gives typed access to a FrameLayout holding one TouchImageView from the content module's widget
 * package. inflate builds the layout from R.layout.questionnaire_pos_photo_viewer_layout and
 * passes the root to bind. bind requires that child by id and a FrameLayout root.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.widget.TouchImageView;
import com.solroren.sw.module.questionnaire.R;

public final class QuestionnairePosPhotoViewerLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TouchImageView questionnairePhotoSlideImageNew;

  private QuestionnairePosPhotoViewerLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull TouchImageView questionnairePhotoSlideImageNew) {
    this.rootView = rootView;
    this.questionnairePhotoSlideImageNew = questionnairePhotoSlideImageNew;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuestionnairePosPhotoViewerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuestionnairePosPhotoViewerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.questionnaire_pos_photo_viewer_layout, parent, false);
    if (attachToParent) {
      // This line is reached only when attachToParent is true, which needs a non-null parent. The
      // view is added once, here, because inflate above was told not to attach it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuestionnairePosPhotoViewerLayoutBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // If questionnaire_photo_slide_image_new is absent, the block exits with id still set to that
    // id, and the method throws instead of returning.
    missingId: {
      id = R.id.questionnaire_photo_slide_image_new;
      TouchImageView questionnairePhotoSlideImageNew = ViewBindings.findChildViewById(rootView, id);
      if (questionnairePhotoSlideImageNew == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws ClassCastException, even though the
      // image child was found.
      return new QuestionnairePosPhotoViewerLayoutBinding((FrameLayout) rootView, questionnairePhotoSlideImageNew);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
