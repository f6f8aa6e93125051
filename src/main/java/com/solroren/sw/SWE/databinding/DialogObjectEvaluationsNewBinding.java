/*
 * Binds the dialog_object_evaluations_new layout, a RelativeLayout root holding next and previous
 * buttons, a divider, a LinearLayout list container, a name TextView and a LinearLayout of up/down
 * buttons. Both inflate overloads pass the inflated root to bind. bind takes baseDialogId from the
 * root itself and looks up the other six views in alphabetical id order. It returns a binding only
 * when all six are found and otherwise throws a NullPointerException naming the first missing id.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DialogObjectEvaluationsNewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * bind takes this from the root by a cast rather than by a lookup, so baseDialogId and getRoot()
   * return the same RelativeLayout.
   */
  @NonNull
  public final RelativeLayout baseDialogId;

  @NonNull
  public final AppCompatButton idDialogObjectEvaluationBtnNext;

  @NonNull
  public final AppCompatButton idDialogObjectEvaluationBtnPrev;

  /**
   * Typed as plain View, so a view of any class with this id satisfies bind.
   */
  @NonNull
  public final View idDialogObjectEvaluationDivider;

  /**
   * Bound as a LinearLayout container, not an adapter view. A view of another class with this id
   * fails with a ClassCastException when the lookup result is assigned, not with the missing-view
   * message.
   */
  @NonNull
  public final LinearLayout idDialogObjectEvaluationList;

  @NonNull
  public final TextView idDialogObjectEvaluationName;

  @NonNull
  public final LinearLayout upDownButtons;

  private DialogObjectEvaluationsNewBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout baseDialogId,
      @NonNull AppCompatButton idDialogObjectEvaluationBtnNext,
      @NonNull AppCompatButton idDialogObjectEvaluationBtnPrev,
      @NonNull View idDialogObjectEvaluationDivider,
      @NonNull LinearLayout idDialogObjectEvaluationList,
      @NonNull TextView idDialogObjectEvaluationName, @NonNull LinearLayout upDownButtons) {
    this.rootView = rootView;
    this.baseDialogId = baseDialogId;
    this.idDialogObjectEvaluationBtnNext = idDialogObjectEvaluationBtnNext;
    this.idDialogObjectEvaluationBtnPrev = idDialogObjectEvaluationBtnPrev;
    this.idDialogObjectEvaluationDivider = idDialogObjectEvaluationDivider;
    this.idDialogObjectEvaluationList = idDialogObjectEvaluationList;
    this.idDialogObjectEvaluationName = idDialogObjectEvaluationName;
    this.upDownButtons = upDownButtons;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogObjectEvaluationsNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogObjectEvaluationsNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_object_evaluations_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogObjectEvaluationsNewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // This cast runs before any id is set or any lookup is made, so a root that is not a
      // RelativeLayout throws a ClassCastException at once. It never takes the break path.
      RelativeLayout baseDialogId = (RelativeLayout) rootView;

      // Example: if both the next button and up_down_buttons were absent, only the next button's
      // id is reported, since it is checked first.
      id = R.id.id_dialog_object_evaluation_btn_next;
      AppCompatButton idDialogObjectEvaluationBtnNext = ViewBindings.findChildViewById(rootView, id);
      if (idDialogObjectEvaluationBtnNext == null) {
        break missingId;
      }

      id = R.id.id_dialog_object_evaluation_btn_prev;
      AppCompatButton idDialogObjectEvaluationBtnPrev = ViewBindings.findChildViewById(rootView, id);
      if (idDialogObjectEvaluationBtnPrev == null) {
        break missingId;
      }

      id = R.id.id_dialog_object_evaluation_divider;
      View idDialogObjectEvaluationDivider = ViewBindings.findChildViewById(rootView, id);
      if (idDialogObjectEvaluationDivider == null) {
        break missingId;
      }

      id = R.id.id_dialog_object_evaluation_list;
      LinearLayout idDialogObjectEvaluationList = ViewBindings.findChildViewById(rootView, id);
      if (idDialogObjectEvaluationList == null) {
        break missingId;
      }

      id = R.id.id_dialog_object_evaluation_name;
      TextView idDialogObjectEvaluationName = ViewBindings.findChildViewById(rootView, id);
      if (idDialogObjectEvaluationName == null) {
        break missingId;
      }

      id = R.id.up_down_buttons;
      LinearLayout upDownButtons = ViewBindings.findChildViewById(rootView, id);
      if (upDownButtons == null) {
        break missingId;
      }

      // The root is cast a second time here. Both casts yield the same object, which is stored as
      // both rootView and baseDialogId.
      return new DialogObjectEvaluationsNewBinding((RelativeLayout) rootView, baseDialogId,
          idDialogObjectEvaluationBtnNext, idDialogObjectEvaluationBtnPrev,
          idDialogObjectEvaluationDivider, idDialogObjectEvaluationList, idDialogObjectEvaluationName,
          upDownButtons);
    }
    // Reached only through a break, so id names a view that findChildViewById could not find under
    // the root.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
