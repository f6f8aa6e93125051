/*
 * Binds the svm_tasks_list_frg layout, a FrameLayout root with an AddFloatingActionButton and a
 * ListViewEmpty child, and exposes both children as final fields. Inflation ends in bind, which
 * must find both children by ID before the private constructor runs; otherwise it throws a
 * NullPointerException naming the missing ID.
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

public final class SvmTasksListFrgBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AddFloatingActionButton svmTasksListFrgAdd;

  @NonNull
  public final ListViewEmpty svmTasksListFrgList;

  private SvmTasksListFrgBinding(@NonNull FrameLayout rootView,
      @NonNull AddFloatingActionButton svmTasksListFrgAdd,
      @NonNull ListViewEmpty svmTasksListFrgList) {
    this.rootView = rootView;
    this.svmTasksListFrgAdd = svmTasksListFrgAdd;
    this.svmTasksListFrgList = svmTasksListFrgList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmTasksListFrgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching is done with addView after inflation rather than by the inflater, so the bound view
   * is always this layout's own root. A null parent with attachToParent true throws at addView.
   */
  @NonNull
  public static SvmTasksListFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.svm_tasks_list_frg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmTasksListFrgBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    // The button is looked up before the list, so if both are absent the message names only the
    // button's ID. A view under either ID whose class differs from the declared field type fails
    // with ClassCastException rather than a missing-view error.
    missingId: {
      id = R.id.svm_tasks_list_frg_add;
      AddFloatingActionButton svmTasksListFrgAdd = ViewBindings.findChildViewById(rootView, id);
      if (svmTasksListFrgAdd == null) {
        break missingId;
      }

      id = R.id.svm_tasks_list_frg_list;
      ListViewEmpty svmTasksListFrgList = ViewBindings.findChildViewById(rootView, id);
      if (svmTasksListFrgList == null) {
        break missingId;
      }

      // The cast needs the layout's top element to be a FrameLayout; any other type throws
      // ClassCastException after both lookups have passed.
      return new SvmTasksListFrgBinding((FrameLayout) rootView, svmTasksListFrgAdd,
          svmTasksListFrgList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
