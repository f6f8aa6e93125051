/*
 * Binds the photo type and comment layout, whose LinearLayout root holds a required Toolbar.
 * inflate creates the layout and passes its root to bind. bind finds the toolbar by id and returns
 * the holder, or throws a NullPointerException naming the id if the toolbar is missing.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;

public final class ActivityPhotoTypeAndCommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * AppCompat Toolbar found under the id activity_photo_type_comment_toolbar; the field name is
   * its camel-case form.
   */
  @NonNull
  public final Toolbar activityPhotoTypeCommentToolbar;

  private ActivityPhotoTypeAndCommentBinding(@NonNull LinearLayout rootView,
      @NonNull Toolbar activityPhotoTypeCommentToolbar) {
    this.rootView = rootView;
    this.activityPhotoTypeCommentToolbar = activityPhotoTypeCommentToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotoTypeAndCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotoTypeAndCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done below so that bind receives the
    // layout root and not the parent.
    View root = inflater.inflate(R.layout.activity_photo_type_and_comment, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotoTypeAndCommentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.activity_photo_type_comment_toolbar;
      Toolbar activityPhotoTypeCommentToolbar = ViewBindings.findChildViewById(rootView, id);
      if (activityPhotoTypeCommentToolbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type fails this cast even though the
      // toolbar was found.
      return new ActivityPhotoTypeAndCommentBinding((LinearLayout) rootView,
          activityPhotoTypeCommentToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
