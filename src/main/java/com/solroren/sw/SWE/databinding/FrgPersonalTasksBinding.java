/*
 * Holds typed references to the two list views of the frg_personal_tasks layout, an
 * ExpandableListView and a ListViewEmpty, under a LinearLayout root. The inflate overloads inflate
 * the layout unattached, optionally add it to a parent, then call bind. bind finds both ids in
 * turn and throws a NullPointerException naming the first one missing.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public final class FrgPersonalTasksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ExpandableListView frgPersonalTasksExpandListView;

  @NonNull
  public final ListViewEmpty frgPersonalTasksListView;

  private FrgPersonalTasksBinding(@NonNull LinearLayout rootView,
      @NonNull ExpandableListView frgPersonalTasksExpandListView,
      @NonNull ListViewEmpty frgPersonalTasksListView) {
    this.rootView = rootView;
    this.frgPersonalTasksExpandListView = frgPersonalTasksExpandListView;
    this.frgPersonalTasksListView = frgPersonalTasksListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgPersonalTasksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgPersonalTasksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed so that the inflated root, not the parent, is returned and bound; attaching
    // happens on the next lines when asked.
    View root = inflater.inflate(R.layout.frg_personal_tasks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgPersonalTasksBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The expandable list is looked up first, so if both views are absent the error names
      // frg_personal_tasks_expand_list_view.
      id = R.id.frg_personal_tasks_expand_list_view;
      ExpandableListView frgPersonalTasksExpandListView = ViewBindings.findChildViewById(rootView, id);
      if (frgPersonalTasksExpandListView == null) {
        break missingId;
      }

      id = R.id.frg_personal_tasks_list_view;
      ListViewEmpty frgPersonalTasksListView = ViewBindings.findChildViewById(rootView, id);
      if (frgPersonalTasksListView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both lookups succeed; another root type would
      // fail here with a ClassCastException.
      return new FrgPersonalTasksBinding((LinearLayout) rootView,
          frgPersonalTasksExpandListView, frgPersonalTasksListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
