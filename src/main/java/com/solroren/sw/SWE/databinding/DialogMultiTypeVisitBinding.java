/*
 * Binds the dialog_multi_type_visit layout, a LinearLayout root with cancel and OK
 * AppCompatButtons and a RadioGroup, to final fields. Both inflate overloads build the tree and
 * pass the root to bind. bind either returns a binding with all three views or throws a
 * NullPointerException naming the first id it could not find.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DialogMultiTypeVisitBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton dialogTypeButtonCancel;

  @NonNull
  public final AppCompatButton dialogTypeButtonOk;

  @NonNull
  public final RadioGroup typesRadioGroup;

  /**
   * The arguments follow field order, cancel button, OK button, radio group, which matches the
   * lookup order in bind.
   */
  private DialogMultiTypeVisitBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton dialogTypeButtonCancel, @NonNull AppCompatButton dialogTypeButtonOk,
      @NonNull RadioGroup typesRadioGroup) {
    this.rootView = rootView;
    this.dialogTypeButtonCancel = dialogTypeButtonCancel;
    this.dialogTypeButtonOk = dialogTypeButtonOk;
    this.typesRadioGroup = typesRadioGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMultiTypeVisitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, if any, shapes only the root's layout params. The root is added to it separately,
   * and only when attachToParent is true, which then requires a non-null parent.
   */
  @NonNull
  public static DialogMultiTypeVisitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_multi_type_visit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMultiTypeVisitBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Here the buttons are looked up before the radio group, again in alphabetical id order. A
      // root missing only types_radio_group still runs both button lookups before failing.
      id = R.id.dialog_type_button_cancel;
      AppCompatButton dialogTypeButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogTypeButtonCancel == null) {
        break missingId;
      }

      id = R.id.dialog_type_button_ok;
      AppCompatButton dialogTypeButtonOk = ViewBindings.findChildViewById(rootView, id);
      if (dialogTypeButtonOk == null) {
        break missingId;
      }

      id = R.id.types_radio_group;
      RadioGroup typesRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (typesRadioGroup == null) {
        break missingId;
      }

      // Reached only with all three views non-null. The cast to LinearLayout throws a
      // ClassCastException if the root has another type.
      return new DialogMultiTypeVisitBinding((LinearLayout) rootView, dialogTypeButtonCancel,
          dialogTypeButtonOk, typesRadioGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
