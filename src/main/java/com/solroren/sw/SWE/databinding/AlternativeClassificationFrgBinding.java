/*
 * Gives typed access to the two FrameLayout containers of the alternative classification layout,
 * where only the list container is required. bind stores whatever lookup finds for the details
 * container without checking it, so alternativeClassificationDetailsContainer may be null and
 * callers must check it before use; a missing list container throws.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class AlternativeClassificationFrgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Null when the inflated layout has no view with this ID.
   */
  @Nullable
  public final FrameLayout alternativeClassificationDetailsContainer;

  @NonNull
  public final FrameLayout alternativeClassificationListContainer;

  private AlternativeClassificationFrgBinding(@NonNull LinearLayout rootView,
      @Nullable FrameLayout alternativeClassificationDetailsContainer,
      @NonNull FrameLayout alternativeClassificationListContainer) {
    this.rootView = rootView;
    this.alternativeClassificationDetailsContainer = alternativeClassificationDetailsContainer;
    this.alternativeClassificationListContainer = alternativeClassificationListContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlternativeClassificationFrgBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlternativeClassificationFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is deferred to the addView below so bind receives the layout root, not the
    // parent; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.alternative_classification_frg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlternativeClassificationFrgBinding bind(@NonNull View rootView) {
    // The details container is optional; only the list container is required.
    int id;
    missingId: {
      id = R.id.alternative_classification_details_container;
      FrameLayout alternativeClassificationDetailsContainer = ViewBindings.findChildViewById(rootView, id);

      // Overwriting id here means a missing details container is never reported; the only ID that
      // can reach the exception is alternative_classification_list_container.
      id = R.id.alternative_classification_list_container;
      FrameLayout alternativeClassificationListContainer = ViewBindings.findChildViewById(rootView, id);
      if (alternativeClassificationListContainer == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new AlternativeClassificationFrgBinding((LinearLayout) rootView,
          alternativeClassificationDetailsContainer, alternativeClassificationListContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
