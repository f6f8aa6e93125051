/*
 * Wraps the views of the main_part_photo_type_and_comment_new layout so callers reach them through
 * typed final fields instead of repeated lookups. A caller either inflates the layout through one
 * of the two inflate methods, which both end in bind, or hands an already inflated ScrollView root
 * straight to bind. bind looks up nine required child views in a fixed order and builds the object
 * only when all of them exist; otherwise it throws, naming the first absent id. The fields hold
 * the same view objects the hierarchy uses, so changes made through a field act on the displayed
 * views.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;

public final class MainPartPhotoTypeAndCommentNewBinding implements ViewBinding {
  /**
   * Typed as ScrollView because bind casts the passed root to that type, so a root of another type
   * makes bind throw ClassCastException once all lookups have succeeded.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ExpandableListView actEditPhotosTypesExpandableListView;

  @NonNull
  public final EditText actEditPhotosTypesVisitPhotoComment;

  @NonNull
  public final RecyclerView actPhotoTypesGalleryRecyclerView;

  @NonNull
  public final LinearLayout containerPhotosTypesForm;

  @NonNull
  public final LinearLayout containerPhotosTypesRecyclerView;

  @NonNull
  public final RadioGroup containerRadiobuttonsEntity;

  @NonNull
  public final Spinner contentSpinner;

  @NonNull
  public final RadioButton radiobtnLeft;

  @NonNull
  public final RadioButton radiobtnRight;

  private MainPartPhotoTypeAndCommentNewBinding(@NonNull ScrollView rootView,
      @NonNull ExpandableListView actEditPhotosTypesExpandableListView,
      @NonNull EditText actEditPhotosTypesVisitPhotoComment,
      @NonNull RecyclerView actPhotoTypesGalleryRecyclerView,
      @NonNull LinearLayout containerPhotosTypesForm,
      @NonNull LinearLayout containerPhotosTypesRecyclerView,
      @NonNull RadioGroup containerRadiobuttonsEntity, @NonNull Spinner contentSpinner,
      @NonNull RadioButton radiobtnLeft, @NonNull RadioButton radiobtnRight) {
    this.rootView = rootView;
    this.actEditPhotosTypesExpandableListView = actEditPhotosTypesExpandableListView;
    this.actEditPhotosTypesVisitPhotoComment = actEditPhotosTypesVisitPhotoComment;
    this.actPhotoTypesGalleryRecyclerView = actPhotoTypesGalleryRecyclerView;
    this.containerPhotosTypesForm = containerPhotosTypesForm;
    this.containerPhotosTypesRecyclerView = containerPhotosTypesRecyclerView;
    this.containerRadiobuttonsEntity = containerRadiobuttonsEntity;
    this.contentSpinner = contentSpinner;
    this.radiobtnLeft = radiobtnLeft;
    this.radiobtnRight = radiobtnRight;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static MainPartPhotoTypeAndCommentNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainPartPhotoTypeAndCommentNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent with attach set to false so the inflater can build layout params from the
    // parent without adding the view. The adding happens just below and only when asked, and then
    // parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.main_part_photo_type_and_comment_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainPartPhotoTypeAndCommentNewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Every step sets id before its search, so the value left at a break is that step's id. With
    // the list view present and the comment EditText absent, the message names
    // act_edit_photos_types_visit_photo_comment. When several views are absent, the order of the
    // checks decides which single one is reported.
    missingId: {
      id = R.id.act_edit_photos_types_expandable_list_view;
      ExpandableListView actEditPhotosTypesExpandableListView = ViewBindings.findChildViewById(rootView, id);
      if (actEditPhotosTypesExpandableListView == null) {
        break missingId;
      }

      id = R.id.act_edit_photos_types_visit_photo_comment;
      EditText actEditPhotosTypesVisitPhotoComment = ViewBindings.findChildViewById(rootView, id);
      if (actEditPhotosTypesVisitPhotoComment == null) {
        break missingId;
      }

      id = R.id.act_photo_types_gallery_recycler_view;
      RecyclerView actPhotoTypesGalleryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (actPhotoTypesGalleryRecyclerView == null) {
        break missingId;
      }

      id = R.id.container_photos_types_form;
      LinearLayout containerPhotosTypesForm = ViewBindings.findChildViewById(rootView, id);
      if (containerPhotosTypesForm == null) {
        break missingId;
      }

      id = R.id.container_photos_types_recycler_view;
      LinearLayout containerPhotosTypesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (containerPhotosTypesRecyclerView == null) {
        break missingId;
      }

      id = R.id.container_radiobuttons_entity;
      RadioGroup containerRadiobuttonsEntity = ViewBindings.findChildViewById(rootView, id);
      if (containerRadiobuttonsEntity == null) {
        break missingId;
      }

      id = R.id.content_spinner;
      Spinner contentSpinner = ViewBindings.findChildViewById(rootView, id);
      if (contentSpinner == null) {
        break missingId;
      }

      id = R.id.radiobtn_left;
      RadioButton radiobtnLeft = ViewBindings.findChildViewById(rootView, id);
      if (radiobtnLeft == null) {
        break missingId;
      }

      id = R.id.radiobtn_right;
      RadioButton radiobtnRight = ViewBindings.findChildViewById(rootView, id);
      if (radiobtnRight == null) {
        break missingId;
      }

      return new MainPartPhotoTypeAndCommentNewBinding((ScrollView) rootView,
          actEditPhotosTypesExpandableListView, actEditPhotosTypesVisitPhotoComment,
          actPhotoTypesGalleryRecyclerView, containerPhotosTypesForm,
          containerPhotosTypesRecyclerView, containerRadiobuttonsEntity, contentSpinner,
          radiobtnLeft, radiobtnRight);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the exception
    // message shows the layout id's name rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
