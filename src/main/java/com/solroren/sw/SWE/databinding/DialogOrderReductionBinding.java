/*
 * Binds the dialog_order_reduction layout, a LinearLayout root with one ListView, to a final
 * field. Both inflate overloads end in bind. bind either returns the binding or throws a
 * NullPointerException naming the list view's id when that view is absent.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DialogOrderReductionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only child that is bound. With a single lookup, the error path can only ever report
   * dialog_order_reduction_list_view.
   */
  @NonNull
  public final ListView dialogOrderReductionListView;

  private DialogOrderReductionBinding(@NonNull LinearLayout rootView,
      @NonNull ListView dialogOrderReductionListView) {
    this.rootView = rootView;
    this.dialogOrderReductionListView = dialogOrderReductionListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOrderReductionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used for the root's layout params during inflation. The root is attached by
   * addView only when attachToParent is true, and that case needs a non-null parent.
   */
  @NonNull
  public static DialogOrderReductionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_order_reduction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOrderReductionBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.dialog_order_reduction_list_view;
      ListView dialogOrderReductionListView = ViewBindings.findChildViewById(rootView, id);
      if (dialogOrderReductionListView == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after the list view was found, so a root of another type
      // fails with a ClassCastException rather than the missing-view message.
      return new DialogOrderReductionBinding((LinearLayout) rootView, dialogOrderReductionListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
