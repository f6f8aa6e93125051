/*
 * Binds the fragment_preview_matrix layout, a ConstraintLayout root holding one RecyclerView. bind
 * casts the root, looks up the RecyclerView, and either builds the holder or throws, naming the
 * missing id. Both inflate overloads feed bind.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;

public final class FragmentPreviewMatrixBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This points at the root itself, the same object as rootView.
   */
  @NonNull
  public final ConstraintLayout parentView;

  @NonNull
  public final RecyclerView rvPreview;

  private FragmentPreviewMatrixBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout parentView, @NonNull RecyclerView rvPreview) {
    this.rootView = rootView;
    this.parentView = parentView;
    this.rvPreview = rvPreview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPreviewMatrixBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreviewMatrixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attachToParent true needs a non-null parent for the
    // addView below.
    View root = inflater.inflate(R.layout.fragment_preview_matrix, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPreviewMatrixBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    ConstraintLayout parentView = (ConstraintLayout) rootView;
    int id;
    missingId: {
      id = R.id.rvPreview;
      RecyclerView rvPreview = ViewBindings.findChildViewById(rootView, id);
      if (rvPreview == null) {
        break missingId;
      }

      return new FragmentPreviewMatrixBinding((ConstraintLayout) rootView, parentView, rvPreview);
    }
    // id can only be rvPreview's id here, since that is the one lookup that can break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
