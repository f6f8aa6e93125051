/*
 * Wraps the item_navigation_header layout as a ViewBinding, giving typed access to a
 * RelativeLayout and a TextView inside a LinearLayout root. Inflation goes through inflate, which
 * always ends in bind. bind checks navigation_save_visit before navigation_save_visit_as_draft and
 * returns a binding only when both exist.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemNavigationHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout navigationSaveVisit;

  @NonNull
  public final TextView navigationSaveVisitAsDraft;

  private ItemNavigationHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout navigationSaveVisit,
      @NonNull TextView navigationSaveVisitAsDraft) {
    this.rootView = rootView;
    this.navigationSaveVisit = navigationSaveVisit;
    this.navigationSaveVisitAsDraft = navigationSaveVisitAsDraft;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNavigationHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNavigationHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attachToRoot stays false. When attachToParent is
    // true, addView attaches the returned root, and a null parent there throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_navigation_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNavigationHeaderBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump with break straight to the shared error path
    // after it, skipping the constructor call.
    missingId: {
      id = R.id.navigation_save_visit;
      RelativeLayout navigationSaveVisit = ViewBindings.findChildViewById(rootView, id);
      if (navigationSaveVisit == null) {
        break missingId;
      }

      id = R.id.navigation_save_visit_as_draft;
      TextView navigationSaveVisitAsDraft = ViewBindings.findChildViewById(rootView, id);
      if (navigationSaveVisitAsDraft == null) {
        break missingId;
      }

      return new ItemNavigationHeaderBinding((LinearLayout) rootView, navigationSaveVisit,
          navigationSaveVisitAsDraft);
    }
    // Only the first missing ID is reported, since the block is left on the first failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
