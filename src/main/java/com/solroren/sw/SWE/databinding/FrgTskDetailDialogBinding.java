/*
 * Binds the frg_tsk_detail_dialog layout. It is a LinearLayout root with EditTexts for an actual
 * amount, a planned amount and a comment, plus a LinearLayout found by the
 * frg_tsk_amount_container id. Both inflate overloads hand the new tree to bind, which looks up
 * the four children in order and builds the instance. Any absent child makes bind throw with that
 * child's resource name, so the returned object always carries four non-null views.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgTskDetailDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText frgTskActualAmountEdit;

  /**
   * The amount container is bound separately from the amount edits, so the layout must carry its
   * id even though the edits are reachable directly.
   */
  @NonNull
  public final LinearLayout frgTskAmountContainer;

  @NonNull
  public final EditText frgTskCommentEdit;

  @NonNull
  public final EditText frgTskPlannedAmountEdit;

  /**
   * The constructor is private, so instances exist only after bind has found every child.
   */
  private FrgTskDetailDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditText frgTskActualAmountEdit, @NonNull LinearLayout frgTskAmountContainer,
      @NonNull EditText frgTskCommentEdit, @NonNull EditText frgTskPlannedAmountEdit) {
    this.rootView = rootView;
    this.frgTskActualAmountEdit = frgTskActualAmountEdit;
    this.frgTskAmountContainer = frgTskAmountContainer;
    this.frgTskCommentEdit = frgTskCommentEdit;
    this.frgTskPlannedAmountEdit = frgTskPlannedAmountEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgTskDetailDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgTskDetailDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. When attachToParent is true, parent must be non-null for the
    // addView call below.
    View root = inflater.inflate(R.layout.frg_tsk_detail_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgTskDetailDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.frg_tsk_actual_amount_edit;
      EditText frgTskActualAmountEdit = ViewBindings.findChildViewById(rootView, id);
      if (frgTskActualAmountEdit == null) {
        break missingId;
      }

      id = R.id.frg_tsk_amount_container;
      LinearLayout frgTskAmountContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgTskAmountContainer == null) {
        break missingId;
      }

      id = R.id.frg_tsk_comment_edit;
      EditText frgTskCommentEdit = ViewBindings.findChildViewById(rootView, id);
      if (frgTskCommentEdit == null) {
        break missingId;
      }

      // For example, if only frg_tsk_planned_amount_edit is missing, the first three lookups
      // succeed and the exception names it. A layout lacking several views reports only the
      // earliest in this order.
      id = R.id.frg_tsk_planned_amount_edit;
      EditText frgTskPlannedAmountEdit = ViewBindings.findChildViewById(rootView, id);
      if (frgTskPlannedAmountEdit == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException instead of the
      // missing-view exception.
      return new FrgTskDetailDialogBinding((LinearLayout) rootView, frgTskActualAmountEdit,
          frgTskAmountContainer, frgTskCommentEdit, frgTskPlannedAmountEdit);
    }
    // id still holds the failed lookup, so its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
