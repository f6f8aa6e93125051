/*
 * Binds the dialog_content_edit layout, a LinearLayout root around one EditText. inflate creates
 * the tree and passes it to bind, which returns the holder or throws if dialog_content_edit_edit
 * is absent.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;

public final class DialogContentEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText dialogContentEditEdit;

  private DialogContentEditBinding(@NonNull LinearLayout rootView,
      @NonNull EditText dialogContentEditEdit) {
    this.rootView = rootView;
    this.dialogContentEditEdit = dialogContentEditEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogContentEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogContentEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout params here; it becomes the real parent through addView below, and
    // a null parent with attachToParent true throws NullPointerException there.
    View root = inflater.inflate(R.layout.dialog_content_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogContentEditBinding bind(@NonNull View rootView) {
    int id;
    // With one required view the labeled block exits early only when dialog_content_edit_edit is
    // missing.
    missingId: {
      id = R.id.dialog_content_edit_edit;
      EditText dialogContentEditEdit = ViewBindings.findChildViewById(rootView, id);
      if (dialogContentEditEdit == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new DialogContentEditBinding((LinearLayout) rootView, dialogContentEditEdit);
    }
    // id still holds the missing id, turned into its package:id/name string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
