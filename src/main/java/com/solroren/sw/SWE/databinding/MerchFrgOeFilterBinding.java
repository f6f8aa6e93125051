/*
 * Binds a LinearLayout root, exposed a second time as baseDialogId, that holds a nested
 * LinearLayout and two AppCompatButtons. inflate uses R.layout.merch_frg_oe_filter and hands the
 * view to bind. bind casts the root first, then finds the list container and both buttons. It
 * returns the binding or throws NullPointerException naming the first missing ID.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class MerchFrgOeFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This refers to the same object as rootView and is set from the root cast in bind.
   */
  @NonNull
  public final LinearLayout baseDialogId;

  @NonNull
  public final LinearLayout idDialogObjectEvaluationList;

  @NonNull
  public final AppCompatButton merchFilterOeApplyButton;

  @NonNull
  public final AppCompatButton merchFilterOeCleanButton;

  private MerchFrgOeFilterBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout baseDialogId, @NonNull LinearLayout idDialogObjectEvaluationList,
      @NonNull AppCompatButton merchFilterOeApplyButton,
      @NonNull AppCompatButton merchFilterOeCleanButton) {
    this.rootView = rootView;
    this.baseDialogId = baseDialogId;
    this.idDialogObjectEvaluationList = idDialogObjectEvaluationList;
    this.merchFilterOeApplyButton = merchFilterOeApplyButton;
    this.merchFilterOeCleanButton = merchFilterOeCleanButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MerchFrgOeFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only contributes layout params during inflation. Attaching happens through addView
   * when attachToParent is true, and it needs a non-null parent then.
   */
  @NonNull
  public static MerchFrgOeFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.merch_frg_oe_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root cast is the first step, so a root that is not a LinearLayout throws
   * ClassCastException before any child is checked. After that, the lookups run in a fixed order,
   * so with both buttons missing only merch_filter_oe_apply_button is reported.
   */
  @NonNull
  public static MerchFrgOeFilterBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    missingId: {
      // A cast cannot return null, so this step never triggers the break.
      LinearLayout baseDialogId = (LinearLayout) rootView;

      id = R.id.id_dialog_object_evaluation_list;
      LinearLayout idDialogObjectEvaluationList = ViewBindings.findChildViewById(rootView, id);
      if (idDialogObjectEvaluationList == null) {
        break missingId;
      }

      id = R.id.merch_filter_oe_apply_button;
      AppCompatButton merchFilterOeApplyButton = ViewBindings.findChildViewById(rootView, id);
      if (merchFilterOeApplyButton == null) {
        break missingId;
      }

      id = R.id.merch_filter_oe_clean_button;
      AppCompatButton merchFilterOeCleanButton = ViewBindings.findChildViewById(rootView, id);
      if (merchFilterOeCleanButton == null) {
        break missingId;
      }

      // This line is reached only when id_dialog_object_evaluation_list and both buttons were
      // found.
      return new MerchFrgOeFilterBinding((LinearLayout) rootView, baseDialogId,
          idDialogObjectEvaluationList, merchFilterOeApplyButton, merchFilterOeCleanButton);
    }
    // id holds the ID of the lookup that returned null, for example
    // R.id.merch_filter_oe_clean_button when only that button is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
