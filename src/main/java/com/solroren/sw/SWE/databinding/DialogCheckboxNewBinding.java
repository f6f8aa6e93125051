/*
 * Inflates the dialog_checkbox_new layout, or wraps an existing one, exposing its LinearLayout
 * root and a ThreeStateCheckBox child. The inflate overloads only create the view and pass it to
 * bind. bind resolves the checkbox by id and throws a NullPointerException naming that id when it
 * is absent.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.widgets.ThreeStateCheckBox;

public final class DialogCheckboxNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout baseDialogId;

  /**
   * Resolved by id from beneath the root; the binding cannot be built without it.
   */
  @NonNull
  public final ThreeStateCheckBox idDialogCheckboxValue;

  private DialogCheckboxNewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout baseDialogId, @NonNull ThreeStateCheckBox idDialogCheckboxValue) {
    this.rootView = rootView;
    this.baseDialogId = baseDialogId;
    this.idDialogCheckboxValue = idDialogCheckboxValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCheckboxNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCheckboxNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_checkbox_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCheckboxNewBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; `id` holds the one reported when missing.
    int id;
    missingId: {
      // baseDialogId is the root itself rather than a looked-up child, so it and rootView refer to
      // the same object. A root that is not a LinearLayout throws ClassCastException here, before
      // any lookup runs.
      LinearLayout baseDialogId = (LinearLayout) rootView;

      id = R.id.id_dialog_checkbox_value;
      ThreeStateCheckBox idDialogCheckboxValue = ViewBindings.findChildViewById(rootView, id);
      if (idDialogCheckboxValue == null) {
        break missingId;
      }

      return new DialogCheckboxNewBinding((LinearLayout) rootView, baseDialogId,
          idDialogCheckboxValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
