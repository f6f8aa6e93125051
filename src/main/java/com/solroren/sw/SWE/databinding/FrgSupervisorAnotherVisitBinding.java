/*
 * Binds the frg_supervisor_another_visit layout, a FrameLayout root around one ExpandableListView,
 * to typed fields. Either inflate overload inflates the layout and hands the tree to bind. bind
 * returns a binding only when the list is found and otherwise throws, naming the list's id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgSupervisorAnotherVisitBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ExpandableListView frgSupervisorAnotherEventList;

  private FrgSupervisorAnotherVisitBinding(@NonNull FrameLayout rootView,
      @NonNull ExpandableListView frgSupervisorAnotherEventList) {
    this.rootView = rootView;
    this.frgSupervisorAnotherEventList = frgSupervisorAnotherEventList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgSupervisorAnotherVisitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgSupervisorAnotherVisitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from that parent;
    // attaching is left to the check below.
    View root = inflater.inflate(R.layout.frg_supervisor_another_visit, parent, false);
    // Needs a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgSupervisorAnotherVisitBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.frg_supervisor_another_event_list;
      ExpandableListView frgSupervisorAnotherEventList = ViewBindings.findChildViewById(rootView, id);
      if (frgSupervisorAnotherEventList == null) {
        break missingId;
      }

      // The cast needs a FrameLayout at the top of the layout, otherwise it throws
      // ClassCastException.
      return new FrgSupervisorAnotherVisitBinding((FrameLayout) rootView,
          frgSupervisorAnotherEventList);
    }
    // Only reached when the list lookup fails; the message carries the full resource name of
    // frg_supervisor_another_event_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
