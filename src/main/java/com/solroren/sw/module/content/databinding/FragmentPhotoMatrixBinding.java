/*
 * Binds the fragment_photo_matrix layout: a ConstraintLayout root holding a HorizontalScrollView,
 * a RecyclerView, a TextView and two AppCompatButtons. bind casts the root first, then finds the
 * five children by id in a fixed order. It throws, naming the first child that is missing. Both
 * inflate overloads end in bind. contentView and the private rootView are the same object, so
 * callers reach the root either through that public field or through getRoot.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;

public final class FragmentPhotoMatrixBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same instance as rootView: bind casts the root once and passes it for both.
   */
  @NonNull
  public final ConstraintLayout contentView;

  @NonNull
  public final HorizontalScrollView horizontalScrollView;

  @NonNull
  public final RecyclerView rvParent;

  @NonNull
  public final TextView stitchStatusIndicator;

  @NonNull
  public final AppCompatButton tvSendPhotos;

  @NonNull
  public final AppCompatButton tvStitchStatus;

  private FragmentPhotoMatrixBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentView, @NonNull HorizontalScrollView horizontalScrollView,
      @NonNull RecyclerView rvParent, @NonNull TextView stitchStatusIndicator,
      @NonNull AppCompatButton tvSendPhotos, @NonNull AppCompatButton tvStitchStatus) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.horizontalScrollView = horizontalScrollView;
    this.rvParent = rvParent;
    this.stitchStatusIndicator = stitchStatusIndicator;
    this.tvSendPhotos = tvSendPhotos;
    this.tvStitchStatus = tvStitchStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoMatrixBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoMatrixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done by hand, so bind sees the same
    // root either way.
    View root = inflater.inflate(R.layout.fragment_photo_matrix, parent, false);
    // If attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root cast comes before any lookup, so a root that is not a ConstraintLayout throws
   * ClassCastException even when children are missing. For example, if tvSendPhotos and
   * tvStitchStatus are both absent, the break happens at tvSendPhotos and the message names it.
   * The three earlier children are still looked up first.
   */
  @NonNull
  public static FragmentPhotoMatrixBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    ConstraintLayout contentView = (ConstraintLayout) rootView;
    int id;
    missingId: {
      id = R.id.horizontalScrollView;
      HorizontalScrollView horizontalScrollView = ViewBindings.findChildViewById(rootView, id);
      if (horizontalScrollView == null) {
        break missingId;
      }

      id = R.id.rvParent;
      RecyclerView rvParent = ViewBindings.findChildViewById(rootView, id);
      if (rvParent == null) {
        break missingId;
      }

      id = R.id.stitchStatusIndicator;
      TextView stitchStatusIndicator = ViewBindings.findChildViewById(rootView, id);
      if (stitchStatusIndicator == null) {
        break missingId;
      }

      id = R.id.tvSendPhotos;
      AppCompatButton tvSendPhotos = ViewBindings.findChildViewById(rootView, id);
      if (tvSendPhotos == null) {
        break missingId;
      }

      id = R.id.tvStitchStatus;
      AppCompatButton tvStitchStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStitchStatus == null) {
        break missingId;
      }

      return new FragmentPhotoMatrixBinding((ConstraintLayout) rootView, contentView,
          horizontalScrollView, rvParent, stitchStatusIndicator, tvSendPhotos, tvStitchStatus);
    }
    // This is reached only by a break, with id set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
