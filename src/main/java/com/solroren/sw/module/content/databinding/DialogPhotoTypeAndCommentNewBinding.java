/*
 * Wraps the dialog_photo_type_and_comment_new layout as a typed holder for its LinearLayout root
 * and eight child views: an image, a comment field, an expandable list, an error text, two buttons
 * and two containers. Both inflate overloads end in bind. bind looks up each child by id under the
 * root and either builds the holder or throws, naming the first child it could not find. The
 * constructor is private, so bind is the only way to get an instance. Once built, every field
 * points at a fixed view and never changes.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.widget.StretchImageView;

public final class DialogPhotoTypeAndCommentNewBinding implements ViewBinding {
  /**
   * Top view of the layout, cast to LinearLayout in bind and handed out unchanged by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonsContainer;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ExpandableListView frgEditPhotosTypesExpandableListView;

  @NonNull
  public final TextView textPhotoTypeError;

  @NonNull
  public final AppCompatButton visitPhotoButtonCancel;

  @NonNull
  public final AppCompatButton visitPhotoButtonSave;

  @NonNull
  public final EditText visitPhotoComment;

  @NonNull
  public final StretchImageView visitPhotoImage;

  /**
   * Only bind calls this, and only after every lookup has returned non-null, so each field holds a
   * real view.
   */
  private DialogPhotoTypeAndCommentNewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonsContainer, @NonNull FrameLayout frameLayout,
      @NonNull ExpandableListView frgEditPhotosTypesExpandableListView,
      @NonNull TextView textPhotoTypeError, @NonNull AppCompatButton visitPhotoButtonCancel,
      @NonNull AppCompatButton visitPhotoButtonSave, @NonNull EditText visitPhotoComment,
      @NonNull StretchImageView visitPhotoImage) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.frameLayout = frameLayout;
    this.frgEditPhotosTypesExpandableListView = frgEditPhotosTypesExpandableListView;
    this.textPhotoTypeError = textPhotoTypeError;
    this.visitPhotoButtonCancel = visitPhotoButtonCancel;
    this.visitPhotoButtonSave = visitPhotoButtonSave;
    this.visitPhotoComment = visitPhotoComment;
    this.visitPhotoImage = visitPhotoImage;
  }

  /**
   * Narrowing the return type to LinearLayout is allowed because ViewBinding declares getRoot as
   * returning View.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes have nothing to be resolved against, and the
   * caller must attach getRoot itself.
   */
  @NonNull
  public static DialogPhotoTypeAndCommentNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPhotoTypeAndCommentNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachToRoot stays false, so attaching is done
    // by hand below.
    View root = inflater.inflate(R.layout.dialog_photo_type_and_comment_new, parent, false);
    // If attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are checked in the fixed order below, and only the first missing one is reported. For
   * example, if both visit_photo_comment and visit_photo_image are absent, the message names
   * visit_photo_comment. rootView must be a LinearLayout, but that cast runs only after all eight
   * lookups pass.
   */
  @NonNull
  public static DialogPhotoTypeAndCommentNewBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.buttons_container;
      // findChildViewById returns null when no view with this id exists under rootView.
      LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.frg_edit_photos_types_expandable_list_view;
      ExpandableListView frgEditPhotosTypesExpandableListView = ViewBindings.findChildViewById(rootView, id);
      if (frgEditPhotosTypesExpandableListView == null) {
        break missingId;
      }

      id = R.id.text_photo_type_error;
      TextView textPhotoTypeError = ViewBindings.findChildViewById(rootView, id);
      if (textPhotoTypeError == null) {
        break missingId;
      }

      id = R.id.visit_photo_button_cancel;
      AppCompatButton visitPhotoButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (visitPhotoButtonCancel == null) {
        break missingId;
      }

      id = R.id.visit_photo_button_save;
      AppCompatButton visitPhotoButtonSave = ViewBindings.findChildViewById(rootView, id);
      if (visitPhotoButtonSave == null) {
        break missingId;
      }

      id = R.id.visit_photo_comment;
      EditText visitPhotoComment = ViewBindings.findChildViewById(rootView, id);
      if (visitPhotoComment == null) {
        break missingId;
      }

      id = R.id.visit_photo_image;
      StretchImageView visitPhotoImage = ViewBindings.findChildViewById(rootView, id);
      if (visitPhotoImage == null) {
        break missingId;
      }

      // Every child was found, so the LinearLayout cast is the only step left that can fail, with
      // ClassCastException.
      return new DialogPhotoTypeAndCommentNewBinding((LinearLayout) rootView, buttonsContainer,
          frameLayout, frgEditPhotosTypesExpandableListView, textPhotoTypeError,
          visitPhotoButtonCancel, visitPhotoButtonSave, visitPhotoComment, visitPhotoImage);
    }
    // This is reached only through a break, so id still holds the id of the lookup that returned
    // null. getResourceName turns it into the package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    // Because NullPointerException is unchecked, callers need no try block, but a layout that
    // lacks a required view crashes at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
