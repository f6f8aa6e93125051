/*
 * Wraps the matrix layout, whose only required child is the FrameLayout flMatrix, behind a typed
 * field. Both inflate overloads end in bind, which finds that child and returns the holder, or
 * throws naming its id if it is absent.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;

public final class ActivityMatrixBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flMatrix;

  private ActivityMatrixBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flMatrix) {
    this.rootView = rootView;
    this.flMatrix = flMatrix;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMatrixBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMatrixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the next step so that bind gets this layout's root rather than the
    // parent.
    View root = inflater.inflate(R.layout.activity_matrix, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMatrixBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, a failure here always reports flMatrix.
    missingId: {
      id = R.id.flMatrix;
      FrameLayout flMatrix = ViewBindings.findChildViewById(rootView, id);
      if (flMatrix == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type fails this cast.
      return new ActivityMatrixBinding((ConstraintLayout) rootView, flMatrix);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
