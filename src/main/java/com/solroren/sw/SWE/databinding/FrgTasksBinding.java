/*
 * Wraps the frg_tasks layout, a FrameLayout root, so callers get its add button and its
 * ListViewEmpty list as typed fields instead of finding them by id. A caller either inflates the
 * layout with one of the inflate overloads or passes an already inflated root to bind. Both paths
 * end in bind, which looks up each child and builds the instance, or throws if a child is absent.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

public final class FrgTasksBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AddFloatingActionButton frgTaskListAdd;

  @NonNull
  public final ListViewEmpty frgTaskListList;

  private FrgTasksBinding(@NonNull FrameLayout rootView,
      @NonNull AddFloatingActionButton frgTaskListAdd, @NonNull ListViewEmpty frgTaskListList) {
    this.rootView = rootView;
    this.frgTaskListAdd = frgTaskListAdd;
    this.frgTaskListList = frgTaskListList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgTasksBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the inflater no container to build the root's layout parameters from,
    // and the new view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgTasksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only shapes the root's layout
    // parameters. The addView call below does the attaching, and it needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.frg_tasks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgTasksBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.frg_task_list_add;
      AddFloatingActionButton frgTaskListAdd = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskListAdd == null) {
        break missingId;
      }

      id = R.id.frg_task_list_list;
      ListViewEmpty frgTaskListList = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskListList == null) {
        break missingId;
      }

      // Only the children were checked for null. The root must be a FrameLayout, or this cast
      // throws ClassCastException.
      return new FrgTasksBinding((FrameLayout) rootView, frgTaskListAdd, frgTaskListList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
