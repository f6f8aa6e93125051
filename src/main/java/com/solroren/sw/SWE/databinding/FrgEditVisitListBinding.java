/*
 * Gives typed access to the frg_edit_visit_list layout, whose root is cast to ConstraintLayout and
 * which holds one expandable list. The inflate overloads build the view tree and hand it to bind,
 * which finds the list by id and builds the binding, or throws a NullPointerException naming the
 * id when the list is absent.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgEditVisitListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ExpandableListView frgEditVisitListExpandList;

  /**
   * Private, so an instance only comes from bind after the list lookup has returned non-null.
   */
  private FrgEditVisitListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ExpandableListView frgEditVisitListExpandList) {
    this.rootView = rootView;
    this.frgEditVisitListExpandList = frgEditVisitListExpandList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgEditVisitListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgEditVisitListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only lends layout params; attaching happens
    // in the next step, and the returned view is the layout's own root.
    View root = inflater.inflate(R.layout.frg_edit_visit_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgEditVisitListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.frg_edit_visit_list_expand_list;
      ExpandableListView frgEditVisitListExpandList = ViewBindings.findChildViewById(rootView, id);
      if (frgEditVisitListExpandList == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout.
      return new FrgEditVisitListBinding((ConstraintLayout) rootView, frgEditVisitListExpandList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
