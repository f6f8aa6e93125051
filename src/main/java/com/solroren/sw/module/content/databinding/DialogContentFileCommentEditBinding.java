/*
 * Binds dialog_content_file_comment_edit, a LinearLayout root containing one EditText whose id is
 * dialog_content_file_edit_edit. Both inflate overloads end in bind, which builds the holder only
 * if that view is found and otherwise throws a NullPointerException naming the id.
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

public final class DialogContentFileCommentEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText dialogContentFileEditEdit;

  private DialogContentFileCommentEditBinding(@NonNull LinearLayout rootView,
      @NonNull EditText dialogContentFileEditEdit) {
    this.rootView = rootView;
    this.dialogContentFileEditEdit = dialogContentFileEditEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogContentFileCommentEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the root gets no container layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogContentFileCommentEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the LinearLayout root, not parent, is returned and bound; attaching is
    // left to addView.
    View root = inflater.inflate(R.layout.dialog_content_file_comment_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogContentFileCommentEditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dialog_content_file_edit_edit;
      // The EditText type is applied by assignment, so a different widget under this id fails with
      // ClassCastException.
      EditText dialogContentFileEditEdit = ViewBindings.findChildViewById(rootView, id);
      if (dialogContentFileEditEdit == null) {
        break missingId;
      }

      return new DialogContentFileCommentEditBinding((LinearLayout) rootView,
          dialogContentFileEditEdit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
